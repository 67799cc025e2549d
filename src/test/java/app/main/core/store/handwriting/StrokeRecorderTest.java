/*
 * Records a handwriting sample with StrokeRecorder and checks it survives protobuf serialization.
 * The byte count must equal getSerializedSize, parsing must give an equal message, and the bytes
 * must begin with the accepted character.
 */
package app.main.core.store.handwriting;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.google.protobuf.CodedInputStream;

import app.strokes.Handwriting;

public class StrokeRecorderTest {

  @Test
  public void sampleSurvivesTheWireFormat() throws Exception {
    StrokeRecorder rec = new StrokeRecorder(300, 200);
    rec.addResize(320, 240);
    rec.addPoint(1000, 10, 10);
    rec.addPoint(1016, 12, 15);
    rec.beginStroke();
    rec.addPoint(1100, 50, 40);
    rec.setPenWidth('木');
    rec.setInputType(Handwriting.HandwritingType.SEARCH);
    Handwriting sample = rec.toProto();

    byte[] bytes = sample.toByteArray();
    assertEquals(sample.getSerializedSize(), bytes.length);
    Handwriting back = sample.getParserForType().parseFrom(bytes);
    assertEquals(sample, back);
    // the accepted character leads the sample as field 1
    CodedInputStream in = CodedInputStream.newInstance(bytes);
    // Tag 8 is field 1 with wire type 0 (varint), since a tag is the field number shifted left by
    // three plus the wire type.
    assertEquals(8, in.readTag());
    assertEquals('木', in.readInt32());
  }
}
