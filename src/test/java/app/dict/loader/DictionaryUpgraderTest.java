/*
 * Checks that the old files lists, sets and kanji are imported into the database when the provider
 * loads, and that the old files are removed afterwards. Each file is a DataWriter buffer opened by
 * a four-letter tag. writeLists and the inline writers build these files field by field in the
 * order the importer reads them, with beginBlock and endBlock around each nested record. The
 * second test covers data that is already stored: a backup whose name holds UpgradePreClear is
 * taken, and the imported sets replace the stored ones.
 */
package app.dict.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.backup.BackupManager;
import app.handwriting.ServiceProvider;
import app.kanji.set.KanjiItem;
import app.kanji.set.KanjiSet;
import app.kanji.set.KanjiSetCatalog;
import app.stream.DataWriter;
import app.wordlist.WordFolder;
import app.wordlist.WordList;
import app.wordlist.WordListManager;
import stubs.engine.StandInDataFile;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DictionaryUpgraderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before public void setUp() throws Exception {
        StandInDataFile.install();
    }

    @After public void tearDown() {
        ServiceProvider.provider.reset();
    }

    /**
     * Writes the writer's whole buffer, tag included, to an app-private file of that name,
     * replacing any earlier file.
     */
    private void save(String name, DataWriter out) throws Exception {
        try (FileOutputStream file = context.openFileOutput(name, 0)) {
            file.write(out.getBuffer().toByteArray());
        }
    }

    /** Writes a "lists" file: folder "Old", list "Verbs" with a dictionary word (score 4) and a custom word, selected. */
    private void writeLists() throws Exception {
        DataWriter out = new DataWriter(new byte[]{'L', 'I', 'S', 'T'});
        // One folder named Old, holding one list named Verbs, which holds two entries.
        out.writeInt(1); out.beginBlock(); out.writeString("Old");
        out.writeInt(1); out.beginBlock(); out.writeString("Verbs");
        out.writeInt(2);
        // kind 0 writes a dictionary entry by id 2; kind 1 writes a custom word with reading とぶ,
        // writing 飛ぶ, one sense glossed to fly and tagged v5b.
        for (int kind = 0; kind < 2; kind++) {
            out.beginBlock(); out.beginBlock(); out.writeByte((byte) kind); out.writeInt(0);
            if (kind == 0) out.writeInt(2);
            else {
                out.writeString("とぶ"); out.writeString("飛ぶ");
                out.beginBlock(); out.writeInt(1); out.beginBlock(); out.writeString("to fly");
                out.writeInt(1); out.beginBlock(); out.writeString("v5b"); out.writeInt(0);
                out.endBlock(); out.endBlock(); out.endBlock();
            }
            out.endBlock();
            // The second block of each entry starts with the score: 4 * (1 - kind) gives 4 for the
            // dictionary entry and 0 for the custom one, matching the score 4 checked later.
            out.beginBlock(); out.writeBoolean(false); out.writeInt(4 * (1 - kind)); out.writeInt(0); out.writeInt(0);
            out.writeLong(0); out.writeLong(0); out.endBlock();
            out.endBlock();
        }
        // Closes the list and folder blocks; the two ints after them are the last fields of the
        // file, and the test then expects the only list to be the selected one.
        out.endBlock(); out.endBlock();
        out.writeInt(0); out.writeInt(0);
        save("lists", out);
    }

    /** Old list, set and kanji files are imported into the database on load, then removed, so a reload imports nothing twice. */
    @Test public void importsOldFilesOnce() throws Exception {
        writeLists();
        KanjiSet set = new KanjiSet();
        set.setName("Old set");
        set.addItem(new KanjiItem("eat", "食"));
        DataWriter sets = new DataWriter(new byte[]{'S', 'E', 'T', 'S'});
        sets.writeArray(new KanjiSet[]{set});
        save("sets", sets);
        DataWriter kanji = new DataWriter(new byte[]{'K', 'N', 'J', 'I'});
        // After two longs comes a count of one entry: 食 with the number 30 and a flag; the 30 is
        // checked later as its level.
        kanji.writeLong(0); kanji.writeLong(0);
        kanji.writeInt(1); kanji.beginBlock(); kanji.writeString("食"); kanji.writeInt(30); kanji.writeBoolean(true);
        kanji.writeLong(0); kanji.endBlock();
        save("kanji", kanji);

        // Two passes: the first reset runs the import, and the second shows that, with the old
        // files gone, the database alone gives the same folder, list, set and level, with nothing
        // doubled.
        for (int load = 0; load < 2; load++) {
            ServiceProvider.provider.reset();
            WordListManager lists = ServiceProvider.getConfig(context);
            assertEquals(1, lists.getFolderCount());
            assertEquals("Old", lists.getFolder(0).getName());
            WordList list = lists.getFolder(0).get(0);
            assertSame(list, lists.getSelectedList());
            assertEquals(2, list.getCount());
            // The entry written by id 2 resolves to 飲む, and the custom word keeps its writing 飛ぶ.
            assertEquals("飲む", list.getEntry(0).getItem().getNode().getName());
            assertEquals(4, list.getEntry(0).getScore());
            assertEquals("飛ぶ", list.getEntry(1).getItem().getNode().getName());
            KanjiSetCatalog catalog = ServiceProvider.getSymbols(context);
            assertEquals(1, catalog.getSetCount());
            assertEquals("Old set", catalog.getSet(0).getName());
            assertEquals("食", catalog.getSet(0).getItem(0).getReading());
            assertEquals(30, ServiceProvider.getDictionary(context).find("食").getLevel());
            // Only the lists and sets files are checked for removal here.
            assertFalse(context.getFileStreamPath("lists").exists());
            assertFalse(context.getFileStreamPath("sets").exists());
        }
    }

    /**
     * Counts backups whose name contains the suffix; a missing backup directory counts as zero
     * instead of failing the test.
     */
    private int backups(String suffix) throws Exception {
        int n = 0;
        try {
            for (String name : BackupManager.listBackups(context)) if (name.contains(suffix)) n++;
        } catch (BackupManager.NoBackupDirException none) {
        }
        return n;
    }

    /** Sets found over a stored set replace it after a backup of the database; a broken lists file leaves the lists alone. */
    @Test public void replacesStoredDataAfterBackup() throws Exception {
        // Data stored before the old files exist, so the next load has something to back up and
        // replace.
        ServiceProvider.getConfig(context).register(new WordFolder("Mine"));
        KanjiSet mine = new KanjiSet();
        mine.setName("Mine");
        ServiceProvider.getSymbols(context).register(mine);
        int before = backups("UpgradePreClear");
        // A lists file holding only its tag cannot be imported; it must be removed without
        // touching the stored folder Mine.
        save("lists", new DataWriter(new byte[]{'L', 'I', 'S', 'T'}));
        DataWriter sets = new DataWriter(new byte[]{'S', 'E', 'T', 'S'});
        // A set with no name, so the empty name in the catalog shows it replaced the stored set
        // Mine.
        sets.writeArray(new KanjiSet[]{new KanjiSet()});
        save("sets", sets);

        ServiceProvider.provider.reset();
        KanjiSetCatalog catalog = ServiceProvider.getSymbols(context);
        assertEquals(1, catalog.getSetCount());
        assertEquals("", catalog.getSet(0).getName());
        assertEquals("Mine", ServiceProvider.getConfig(context).getFolder(0).getName());
        // Exactly one new UpgradePreClear backup, counted against the number present before the
        // load.
        assertEquals(before + 1, backups("UpgradePreClear"));
        assertFalse(context.getFileStreamPath("lists").exists());
    }
}
