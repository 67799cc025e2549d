/*
 * Round-trips a Document through Serializer.encode and decode. The Document holds a titled, tagged
 * page, a layer listing that page's id, and a frame with a binding, an element, a link and a name.
 * The test then checks that the copy matches the original and that its first leaf's name is the
 * page's title. A second test checks that decode fails with an AssertionError on bytes whose
 * header it does not know.
 */
package search.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.UUID;

import org.junit.Test;

import app.data.ref.Document;
import app.data.ref.Frame;
import app.data.ref.ItemRef;
import app.data.ref.Layer;
import app.data.ref.NodeBinding;
import app.data.ref.Page;
import app.data.ref.Text;
import app.data.ref.UuidRef;

public class SerializerTest {

  @Test
  public void savedDocumentReadsBackTheSame() {
    Document doc = new Document(new UuidRef(UUID.randomUUID()));
    Page page = doc.newItem();
    page.setTitle("食べる");
    page.getTags().add("v1");
    Layer layer = doc.newLayer();
    layer.setTitle("notes");
    layer.getIds().add(page.getUuid());
    Frame frame = doc.newFrame();
    frame.getLayers().add(new NodeBinding(page, layer, null));
    frame.getElements().add(new ItemRef(7L, "食べる", null, 42L, 3));
    frame.getLinks().add(new Text("common"));
    frame.getNames().add("to eat");

    byte[] data = Serializer.encode(doc);
    Document back = Serializer.decode(data, new ResultCodec(null));

    assertTrue(doc.isSameAs(back));
    assertEquals("食べる", ((Page) back.getLeafAt(0)).getName());
  }

  @Test(expected = AssertionError.class)
  public void foreignBytesAreRejected() {
    Serializer.decode(new byte[] { 'N', 'O', 'P', 'E', 0, 0, 0, 0 }, new ResultCodec(null));
  }
}
