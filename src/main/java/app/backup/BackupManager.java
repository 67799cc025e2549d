/*
 * Creates, verifies, lists and restores zip backups of the app's data, which is either the SQLite
 * database file or three table files in the app's files directory. createBackup and
 * createTablesBackup both go through createBackupFile, which writes the archive, rereads it to
 * compare against the sources and then passes it to the media scanner. restore first deletes the
 * current database and its journal files, then either unpacks a named archive or copies loose
 * legacy table files. closeDatabase checkpoints the write-ahead log so the main database file is
 * complete before it is zipped. Failures are IOException subclasses split into creation failures
 * and restore failures.
 */
package app.backup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaScannerConnection;

import app.db.cache.AkebiDbHelper;
import com.melnofen.akebifree.R;
import app.util.AppUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class BackupManager {
   /**
    * Initialised once from listTables(); index i here lines up with index i of tablePaths(), which
    * writeZip and verifyBackup rely on to pair each entry name with its source path.
    */
   private static final String[] tableNames = listTables();

   /**
    * Scans every entry of the archive and extracts each one named as the database file to the
    * app's database path; entries with other names are skipped. Reaching the end without a match
    * throws MissingDataException.
    */
   private static BackupResult restoreDatabase(Context context, String backupName, ZipInputStream zipStream) throws IOException {
      File databaseFile = context.getDatabasePath("Akebi.db");
      byte[] buffer = new byte[65536];
      ZipEntry entry = null;
      boolean found = false;

      while(true) {
         entry = zipStream.getNextEntry();
         if(entry == null) {
            if(!found) {
               throw new BackupManager.MissingDataException();
            }

            return new BackupResult(backupName);
         }

         if("Akebi.db".equals(entry.getName())) {
            AppUtils.extractEntry(zipStream, databaseFile.getAbsolutePath(), buffer);
            found = true;
         }
      }
   }

   /**
    * The backup folder is a fixed subfolder of the storage directory returned by AppUtils; nothing
    * is created here.
    */
   private static File backupDirectory() {
      String storagePath = AppUtils.getStorageDir().getAbsolutePath();
      StringBuilder path = new StringBuilder();
      path.append(storagePath);
      path.append("/AkebiBackup/");
      return new File(path.toString());
   }

   /**
    * Backs up only the main database file, not its -shm or -wal companions, so closeDatabase
    * should run first for the archive to hold all committed data.
    */
   public static String createBackup(Context context, String suffix) throws IOException {
      String databasePath = context.getDatabasePath("Akebi.db").getAbsolutePath();
      String[] sourcePaths = new String[]{databasePath};
      String[] entryNames = new String[]{"Akebi.db"};
      return createBackupFile(context, suffix, sourcePaths, entryNames);
   }

   /**
    * Verification rereads the written archive, so a VerifyException means the zip does not match
    * the files on disk. Only a verified archive is reported to the media scanner so it becomes
    * visible outside the app; the returned value is the full zip path.
    */
   private static String createBackupFile(Context context, String suffix, String[] sourcePaths, String[] entryNames) throws IOException {
      String zipPath = writeZip(suffix, sourcePaths, entryNames);
      if(!verifyBackup(zipPath, sourcePaths, entryNames)) {
         throw new BackupManager.VerifyException();
      } else {
         MediaScannerConnection.scanFile(context, new String[]{zipPath}, (String[])null, (MediaScannerConnection.OnScanCompletedListener)null);
         return zipPath;
      }
   }

   /**
    * Builds a name of the form prefix, optional suffix plus underscore, timestamp, ".zip"; a null
    * suffix adds nothing. The timestamp runs from year down to a four-digit milliseconds field, so
    * names sharing a suffix sort in time order as plain strings, which listBackups depends on.
    */
   private static String backupFileName(String suffix) {
      Calendar calendar = Calendar.getInstance();
      SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSSS");
      StringBuilder name = new StringBuilder();
      name.append("AkebiBackup_");
      String suffixPart;
      if(suffix == null) {
         suffixPart = "";
      } else {
         suffixPart = suffix + "_";
      }

      name.append(suffixPart);
      name.append(format.format(calendar.getTime()));
      name.append(".zip");
      return name.toString();
   }

   /**
    * The two arrays are parallel: entryNames[i] is the zip entry name for sourcePaths[i], so
    * unequal lengths are rejected at once.
    */
   private static String writeZip(String suffix, String[] sourcePaths, String[] entryNames) throws IOException {
      if(sourcePaths.length != entryNames.length) {
         throw new AssertionError();
      } else {
         File directory = backupDirectory();
         // mkdir returns false both on failure and when the folder already exists, so the
         // isDirectory check tells the two apart.
         if(!directory.mkdir() && !directory.isDirectory()) {
            throw new BackupManager.DirectoryException();
         } else {
            String zipPath = AppUtils.childPath(directory, backupFileName(suffix));
            // Creating the output stream already makes an empty file at zipPath, which is why the
            // finally block below deletes it when writing does not complete.
            FileOutputStream fileStream = new FileOutputStream(zipPath);
            boolean written = false;

            try {
               // At least one source must exist before any zip data is written; otherwise
               // NoSourceException is thrown and the empty file is removed.
               boolean anyExists = false;

               int index;
               for(index = 0; index < sourcePaths.length; ++index) {
                  if((new File(sourcePaths[index])).exists()) {
                     anyExists = true;
                  }
               }

               if(!anyExists) {
                  throw new BackupManager.NoSourceException();
               }

               ZipOutputStream zipStream = new ZipOutputStream(fileStream);

               try {
                  byte[] buffer = new byte[65536];

                  // Sources that do not exist are skipped, so a tables backup can hold fewer than
                  // three entries; verifyBackup accepts that only while those files are still
                  // absent. One 64 KiB buffer is shared by all entries.
                  for(index = 0; index < sourcePaths.length; ++index) {
                     String path = sourcePaths[index];
                     File file = new File(path);
                     if(file.exists()) {
                        AppUtils.addFileToZip(zipStream, entryNames[index], path, buffer);
                     }
                  }

                  // Set only after every entry has been added; any exception leaves it false.
                  written = true;
               } finally {
                  zipStream.close();
               }
            } finally {
               fileStream.close();
               // An incomplete archive is removed.
               if(!written) {
                  AppUtils.deleteFile(zipPath);
               }
            }

            return zipPath;
         }
      }
   }

   /**
    * True when either the shared-memory or the write-ahead-log companion of the database file
    * exists, meaning the main file may not hold every committed change.
    */
   private static boolean hasWalFiles(Context context) {
      String databasePath = context.getDatabasePath("Akebi.db").getAbsolutePath();
      String[] paths = new String[]{databasePath + "-shm", databasePath + "-wal"};
      int count = paths.length;

      for(int index = 0; index < count; ++index) {
         if((new File(paths[index])).exists()) {
            return true;
         }
      }

      return false;
   }

   /**
    * Compares byte by byte until both streams end together. A length difference shows up as one
    * side returning -1 while the other returns a byte, so it counts as unequal. When given a
    * ZipInputStream, end of stream means the end of the current entry only.
    */
   private static boolean streamsEqual(InputStream first, InputStream second) throws IOException {
      BufferedInputStream firstBuffered = new BufferedInputStream(first);
      BufferedInputStream secondBuffered = new BufferedInputStream(second);

      int read;
      do {
         read = firstBuffered.read();
         if(read != secondBuffered.read()) {
            return false;
         }
      } while(read != -1);

      return true;
   }

   // Compares a zip entry with its source file; each source may be matched only once.
   private static boolean matchEntry(HashSet<Integer> remaining, String[] sourcePaths, String[] entryNames, ZipInputStream zipStream, ZipEntry entry) throws IOException {
      // An entry whose name matches none of entryNames makes verification fail.
      String entryName = entry.getName();

      for(int index = 0; index < sourcePaths.length; ++index) {
         String name = entryNames[index];
         String path = sourcePaths[index];
         if(name.equals(entryName)) {
            // A second entry with the same name finds its index already removed, so duplicate
            // entries make verification fail.
            if(!remaining.remove(Integer.valueOf(index))) {
               return false;
            }

            FileInputStream fileStream = new FileInputStream(path);

            boolean equal;
            try {
               // Consumes the rest of the current zip entry. Only the file stream is closed
               // afterwards, because the caller keeps reading later entries from the same zip
               // stream.
               equal = streamsEqual(zipStream, fileStream);
            } finally {
               fileStream.close();
            }

            if(!equal) {
               return false;
            }

            return true;
         }
      }

      return false;
   }

   private static boolean containsDatabase(String[] names) {
      int count = names.length;

      for(int index = 0; index < count; ++index) {
         if("Akebi.db".equals(names[index])) {
            return true;
         }
      }

      return false;
   }

   /**
    * Starts with every table name in missing and removes each as its entry is found and extracted
    * into the files directory, so a repeated entry is extracted only once. Three outcomes follow:
    * no table found throws MissingDataException, all found returns a BackupResult, and otherwise a
    * PartialRestore lists the absent names. For example, an archive holding only "lists" and
    * "kanji" returns a PartialRestore with ["sets"].
    */
   private static BackupResult restoreTables(Context context, String backupName, ZipInputStream zipStream) throws IOException {
      File filesDir = context.getFilesDir();
      byte[] buffer = new byte[65536];
      HashSet missing = new HashSet(Arrays.asList(tableNames));

      while(true) {
         ZipEntry entry = zipStream.getNextEntry();
         if(entry == null) {
            break;
         }

         String name = entry.getName();
         if(missing.remove(name)) {
            AppUtils.extractEntry(zipStream, AppUtils.childPath(filesDir, name), buffer);
         }
      }

      if(missing.size() == tableNames.length) {
         throw new BackupManager.MissingDataException();
      } else if(missing.size() == 0) {
         return new BackupResult(backupName);
      } else {
         ArrayList missingNames = new ArrayList();
         Iterator iterator = missing.iterator();

         while(iterator.hasNext()) {
            String name = (String)iterator.next();
            missingNames.add(name);
         }

         return new PartialRestore(backupName, missingNames);
      }
   }

   /**
    * Backs up the three table files from the files directory, using the bare table names as entry
    * names.
    */
   public static String createTablesBackup(Context context, String suffix) throws IOException {
      String[] sourcePaths = tablePaths(context);
      String[] entryNames = tableNames;
      return createBackupFile(context, suffix, sourcePaths, entryNames);
   }

   /**
    * Removes the table files and the main database file; the -shm and -wal companions are not
    * touched here.
    */
   public static void clearData(Context context) {
      deleteTableFiles(context);
      String databasePath = context.getDatabasePath("Akebi.db").getAbsolutePath();
      AppUtils.deleteFile(databasePath);
   }

   private static boolean isTableName(String name) {
      String[] names = tableNames;
      int count = names.length;

      for(int index = 0; index < count; ++index) {
         if(names[index].equals(name)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Reopens the written archive and requires every entry to match a distinct source byte for
    * byte. Any source index left unmatched afterwards is acceptable only if that file does not
    * exist, mirroring writeZip, which skips absent sources. For example, if "sets" was missing
    * when the backup was made, index 2 remains but its file is absent, so the result is true.
    */
   private static boolean verifyBackup(String zipPath, String[] sourcePaths, String[] entryNames) throws IOException {
      if(sourcePaths.length != entryNames.length) {
         throw new AssertionError();
      } else {
         FileInputStream fileStream = new FileInputStream(zipPath);

         try {
            ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(fileStream));

            try {
               // Holds the indexes of sources not yet matched by an entry; matchEntry removes them
               // one by one.
               HashSet<Integer> remaining = new HashSet<Integer>();

               for(int index = 0; index < sourcePaths.length; ++index) {
                  remaining.add(Integer.valueOf(index));
               }

               while(true) {
                  ZipEntry entry = zipStream.getNextEntry();
                  if(entry == null) {
                     break;
                  }

                  if(!matchEntry(remaining, sourcePaths, entryNames, zipStream, entry)) {
                     return false;
                  }
               }

               // Sources missing from the archive are only allowed if they do not exist.
               Iterator<Integer> iterator = remaining.iterator();

               int index;
               do {
                  if(!iterator.hasNext()) {
                     return true;
                  }

                  index = iterator.next().intValue();
               } while(!(new File(sourcePaths[index])).exists());

               return false;
            } finally {
               zipStream.close();
            }
         } finally {
            fileStream.close();
         }
      }
   }

   private static boolean containsTable(String[] names) {
      int count = names.length;

      for(int index = 0; index < count; ++index) {
         if(isTableName(names[index])) {
            return true;
         }
      }

      return false;
   }

   /**
    * Returns a new array on each call, so callers may not alter each other's copies.
    */
   public static String[] listTables() {
      return new String[]{"lists", "kanji", "sets"};
   }

   /**
    * A null name or the localized legacy label selects the loose-file restore; any other value is
    * taken as a zip file name inside the backup folder.
    */
   public static BackupResult restore(Context context, String backupName) throws IOException {
      String databasePath = context.getDatabasePath("Akebi.db").getAbsolutePath();
      // The database and its journal files are deleted before either kind of restore, so journal
      // files left by the old database are never paired with a restored database file.
      String[] paths = new String[]{databasePath, databasePath + "-shm", databasePath + "-wal"};
      int count = paths.length;

      for(int index = 0; index < count; ++index) {
         AppUtils.deleteFile(paths[index]);
      }

      String legacyOption = context.getString(R.string.backup_legacy_option);
      if(backupName != null && !backupName.equals(legacyOption)) {
         return restoreFromFile(context, backupName);
      } else {
         return restoreFromFiles(context);
      }
   }

   /**
    * Deletes each table file from the files directory, including before restoring; missing files
    * are passed to AppUtils.deleteFile like the others.
    */
   public static void deleteTableFiles(Context context) {
      String[] names = listTables();
      int count = names.length;

      for(int index = 0; index < count; ++index) {
         String name = names[index];
         File filesDir = context.getFilesDir();
         AppUtils.deleteFile(AppUtils.childPath(filesDir, name));
      }

   }

   /**
    * Lists the entry names first to choose the restore path: an archive holding both the database
    * and any table name is rejected as ambiguous, and one holding neither is rejected as missing
    * data. The file is then opened again as a stream and passed to exactly one of restoreTables or
    * restoreDatabase.
    */
   private static BackupResult restoreFromFile(Context context, String backupName) throws IOException {
      String zipPath = AppUtils.childPath(backupDirectory(), backupName);
      String[] entryNames = AppUtils.listZipEntries(zipPath);
      boolean hasTables = containsTable(entryNames);
      boolean hasDatabase = containsDatabase(entryNames);
      if(hasDatabase && hasTables) {
         throw new BackupManager.AmbiguousBackupException();
      } else if(!hasDatabase && !hasTables) {
         throw new BackupManager.MissingDataException();
      } else {
         FileInputStream fileStream = new FileInputStream(zipPath);

         BackupResult result;
         try {
            ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(fileStream));

            try {
               if(hasTables) {
                  result = restoreTables(context, backupName, zipStream);
                  return result;
               }

               result = restoreDatabase(context, backupName, zipStream);
            } finally {
               zipStream.close();
            }

            return result;
         } finally {
            fileStream.close();
         }
      }
   }

   /**
    * Builds paths in tableNames order, so path i belongs to table name i.
    */
   private static String[] tablePaths(Context context) {
      String[] paths = new String[tableNames.length];

      for(int index = 0; index < tableNames.length; ++index) {
         File filesDir = context.getFilesDir();
         String name = tableNames[index];
         paths[index] = AppUtils.childPath(filesDir, name);
      }

      return paths;
   }

   /**
    * Returns zip names in reverse lexical order, which puts the newest backup first among names
    * with the same suffix. If any loose file in the folder carries a table name, the localized
    * legacy label is added last, and restore maps that label back to restoreFromFiles. Throws when
    * the folder is absent.
    */
   public static String[] listBackups(Context context) throws BackupManager.NoBackupDirException {
      File directory = backupDirectory();
      if(!directory.exists()) {
         throw new BackupManager.NoBackupDirException();
      } else {
         ArrayList names = new ArrayList();
         File[] files = directory.listFiles();
         boolean hasLegacyFiles = false;

         for(int index = 0; index < files.length; ++index) {
            File file = files[index];
            if(file.isFile()) {
               String name = file.getName();
               if(name.endsWith(".zip")) {
                  names.add(name);
               }

               if(!hasLegacyFiles && isTableName(name)) {
                  hasLegacyFiles = true;
               }
            }
         }

         Collections.sort(names);
         Collections.reverse(names);
         if(hasLegacyFiles) {
            names.add(context.getString(R.string.backup_legacy_option));
         }

         String[] result = new String[names.size()];
         names.toArray(result);
         return result;
      }
   }

   // Restores table files stored unzipped in the backup directory.
   private static BackupResult restoreFromFiles(Context context) throws IOException {
      File directory = backupDirectory();
      if(!directory.exists()) {
         throw new BackupManager.NoBackupDirException();
      }

      IOException error = null;
      ArrayList<String> missing = new ArrayList<String>();
      boolean restoredAny = false;

      // Each table is attempted even after an earlier copy fails; only the last IOException is
      // kept and rethrown once every table has been tried.
      for(int index = 0; index < tableNames.length; ++index) {
         String name = tableNames[index];

         try {
            File source = new File(directory, name);
            if(source.exists()) {
               AppUtils.copyFile(source.getPath(), AppUtils.childPath(context.getFilesDir(), name));
               restoredAny = true;
            } else {
               missing.add(name);
            }
         } catch (IOException e) {
            error = e;
         }
      }

      if(error != null) {
         throw error;
      }

      if(!restoredAny) {
         throw new BackupManager.MissingDataException();
      }

      if(missing.size() != 0) {
         // Legacy restores have no archive name, so an empty string is used as the name.
         return new PartialRestore("", missing);
      }

      return new BackupResult("");
   }

   /**
    * Only acts when -shm or -wal files exist. It opens the database, runs a TRUNCATE checkpoint to
    * move logged changes into the main file, then closes the helper. If the companion files are
    * still present afterwards, it throws a RuntimeException instead of letting a backup copy an
    * incomplete database file.
    */
   public static void closeDatabase(Context context) {
      if(hasWalFiles(context)) {
         SQLiteOpenHelper helper = new AkebiDbHelper(context);
         SQLiteDatabase database = helper.getWritableDatabase();
         String checkpoint = "PRAGMA wal_checkpoint(TRUNCATE);";
         database.rawQuery(checkpoint, (String[])null).close();
         helper.close();
         if(hasWalFiles(context)) {
            throw new RuntimeException("Failed to cleanly close Sqlite database");
         }
      }
   }

   public static class AmbiguousBackupException extends BackupManager.BackupIOException {
   }

   public static class BackupResult {
      public BackupResult(String name) {
      }
   }

   public static class DirectoryException extends BackupManager.BackupFailureException {
   }

   public static class MissingDataException extends BackupManager.BackupIOException {
   }

   public static class NoBackupDirException extends BackupManager.BackupIOException {
   }

   public static class NoSourceException extends BackupManager.BackupFailureException {
   }

   /**
    * Returned when only some table files were restored; getFiles lists the names that were not
    * found.
    */
   public static class PartialRestore extends BackupManager.BackupResult {
      private ArrayList<String> files;

      public PartialRestore(String name, ArrayList<String> files) {
         super(name);
         this.files = files;
      }

      public ArrayList<String> getFiles() {
         return this.files;
      }
   }

   public static class VerifyException extends BackupManager.BackupFailureException {
   }

   /**
    * Base type for failures while creating a backup: DirectoryException, NoSourceException and
    * VerifyException.
    */
   public static class BackupFailureException extends IOException {
   }

   /**
    * Base type for failures while listing or restoring backups: AmbiguousBackupException,
    * MissingDataException and NoBackupDirException.
    */
   public static class BackupIOException extends IOException {
   }
}
