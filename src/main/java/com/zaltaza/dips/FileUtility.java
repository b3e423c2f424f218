/*
 * Static helpers for the app's log files and storage. They share a log together with its photos
 * and a KML file, build a feedback email with device and usage details, and find readable storage
 * volumes. Others copy, read, write or edit files. Share URIs come from getFileUri, which switches
 * to the app's FileProvider from API 24. createSendIntent and resolveSymbolFile both derive a
 * log's photo folder from its name through getImageDirectoryPath, so the two stay in step.
 */
package com.zaltaza.dips;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.format.Formatter;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;
import com.zaltaza.dips.export.StringUtils;
import com.zaltaza.dips.licensing.LicenseProvider;
import com.zaltaza.dips.licensing.Platform;
import com.zaltaza.dips.logging.PhotoRecord;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class FileUtility {
  /**
   * Counts only files that delete() reports as removed; directories are walked but are not deleted
   * themselves.
   */
  public static int deleteRecursively(File f) {
    int count = 0;
    if (f.isFile()) {
      if (f.delete()) {
        ++count;
      }
    } else {
      File[] children = f.listFiles();
      int length = children.length;

      for (int i = 0; i < length; ++i) {
        count += deleteRecursively(children[i]);
      }
    }

    return count;
  }

  /**
   * Returns null when the file is missing or is a directory. Otherwise it returns a SEND_MULTIPLE
   * intent whose streams are the log, each image in its photo folder with either image extension,
   * and, when addPhotos is set, a KML file.
   */
  public static Intent createSendIntent(Context context, File file, boolean addPhotos) {
    Intent intent = null;
    if (!file.isDirectory() && file.exists()) {
      String patDesc = "";
      String extraMsg = "";
      String fileExt =
          context.getString(R.string.file_name_suffix)
              + context.getString(R.string.file_extension);
      // Only names containing the suffix plus extension are read for header lines: line one
      // becomes the description in the subject and body, line two is skipped, and line three is
      // the extra message.
      if (file.isFile() && file.getName().lastIndexOf(fileExt) >= 0) {
        try (BufferedReader bin = new BufferedReader(new FileReader(file), 8192)) {
          patDesc = bin.readLine();
          bin.readLine();
          extraMsg = bin.readLine();
          bin.close();
        } catch (Exception e) {
          Log.e("FileUtility", "couldn't read " + file.getName(), e);
        }
        // A file shorter than three lines leaves the missing lines empty.
        patDesc = patDesc == null ? "" : patDesc;
        extraMsg = extraMsg == null ? "" : extraMsg;
      }

      String fileNames = file.getName();
      String str = "";
      // Without a description, the body starts directly with the attachment note.
      if (patDesc.length() > 0) {
        str = patDesc + "\n" + extraMsg + "\n";
      }

      ArrayList uris = new ArrayList();
      long imgSize = 0L;
      int imgCount = 0;
      // The log is always the first stream, ahead of any photos or the KML file.
      uris.add(getFileUri(context, file));
      File capturePath = getImageDirectory(file, context);
      if (capturePath.isDirectory()) {
        File[] images = capturePath.listFiles();
        int length = images.length;

        for (int i = 0; i < length; ++i) {
          File imgFile = images[i];
          if (imgFile.isFile()
              && imgFile.exists()
              && (imgFile
                      .getName()
                      .endsWith(context.getString(R.string.img_extension))
                  || imgFile
                      .getName()
                      .endsWith(context.getString(R.string.st_screenshot_extension)))) {
            uris.add(getFileUri(context, imgFile));
            ++imgCount;
            // imgSize sums only the counted images, so the size shown leaves out the log and the
            // KML file.
            imgSize += imgFile.length();
          }
        }
      }

      File kmlFile = null;
      if (addPhotos) {
        // A null from writeKml leaves the KML file out of both the streams and the file names in
        // the note.
        kmlFile = KmlWriter.writeKml(file, context);
        if (kmlFile != null) {
          uris.add(getFileUri(context, kmlFile));
          fileNames = fileNames + ", " + kmlFile.getName();
        }
      }

      // With photos, the note passes the count and a formatted total size to photos_attached;
      // otherwise it uses the plain attached string.
      if (imgCount > 0) {
        str =
            str
                + "<"
                + fileNames
                + " "
                + context.getString(
                    R.string.photos_attached,
                    imgCount,
                    Formatter.formatFileSize(context, imgSize))
                + ">";
      } else {
        str = str + "<" + fileNames + " " + context.getString(R.string.attached) + ">";
      }

      // The KML tip is added whenever a KML file was requested and photos were found, even if
      // writeKml returned null.
      if (addPhotos && imgCount > 0) {
        str = str + "\n\n" + context.getString(R.string.kml_photo_tip);
      }

      intent = new Intent("android.intent.action.SEND_MULTIPLE");
      intent.setType("text/plain");
      intent.putExtra(
          "android.intent.extra.SUBJECT",
          context.getString(R.string.email_subject)
              + " "
              + file.getName()
              + " "
              + patDesc);
      intent.putExtra("android.intent.extra.TEXT", str);
      intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
      // The receiving app may read the content URIs.
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    return intent;
  }

  /**
   * Builds a SEND intent whose body lists the app name, package, version with build flags and
   * license text, mode counters, Play Services state, and phone and paired-watch details.
   */
  public static Intent createFeedbackIntent(Context context, String subject) {
    LicenseProvider licenseProvider = Platform.createLicenseChecker(context);
    PackageManager pm = context.getPackageManager();
    String appName =
        context.getString(R.string.settings_contact_application_name)
            + context.getString(R.string.app_name);
    String packageName =
        context.getString(R.string.settings_contact_package_name) + context.getPackageName();
    boolean blackberry = Platform.isBlackBerry();

    int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    String playServices;
    // Each status code is turned into a short label; any other code shows as the number followed
    // by "unknown".
    switch (resultCode) {
      case 0:
        playServices = "ok";
        break;
      case 1:
        playServices = "missing";
        break;
      case 2:
        playServices = "update required";
        break;
      case 3:
        playServices = "disabled";
        break;
      case 9:
        playServices = "invalid";
        break;
      default:
        playServices = resultCode + " unknown";
    }

    playServices = "Play Services: " + playServices;
    String deviceInfo =
        context.getString(R.string.settings_contact_device_name)
            + Build.MANUFACTURER
            + " "
            + Build.DEVICE
            + " "
            + Build.MODEL
            + '\n'
            + context.getString(R.string.settings_contact_platform_version)
            + Build.VERSION.SDK_INT
            + " - "
            + Build.VERSION.RELEASE;

    String versionString;
    try {
      // Only versionName and versionCode are used here.
      PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
      versionString =
          context.getString(R.string.settings_contact_version)
              + info.versionName
              + " build "
              + info.versionCode;
      if (BuildFlags.isDebugBuild) {
        versionString = versionString + " DEBUG";
      }

      if (blackberry) {
        versionString = versionString + " BlackBerry";
      }
    } catch (PackageManager.NameNotFoundException error) {
      Log.e("FileUtility", "Error getting version name & code", error);
      versionString =
          context.getString(R.string.settings_contact_version)
              + "Error getting version name & code"
              + error.toString();
    }

    versionString = versionString + " " + licenseProvider.getAboutText();
    SharedPreferences prefs = context.getSharedPreferences("DipsSettingsFile", Context.MODE_PRIVATE);
    // Counters are joined with dots in a fixed order; the first defaults to 1 and the rest to 0,
    // so a fresh install reads 1.0.0.0.0.0.0.0.
    String modeUsage =
        context.getString(R.string.settings_contact_application_mode_usage)
            + prefs.getInt("StereonetModeCountCounter", 1)
            + "."
            + prefs.getInt("loggerModeCountDip", 0)
            + "."
            + prefs.getInt("loggerModeCountStrike", 0)
            + "."
            + prefs.getInt("loggerModeCountMagnetic", 0)
            + "."
            + prefs.getInt("loggerModeCountPhoto", 0)
            + "."
            + prefs.getInt("loggerModeCountNoSensor", 0)
            + "."
            + prefs.getInt("loggerModeCountIsAxial", 0)
            + "."
            + prefs.getInt("loggerModeCountIsNotAxial", 0);
    // Wear details are added only when the API level key has been stored; other missing wear keys
    // fall back to empty text or 0.
    if (prefs.contains("wearPlatform.API_INT")) {
      deviceInfo =
          deviceInfo
              + "\nWear version: "
              + prefs.getString("wearPlatform.VERSION_NAME", "")
              + " build "
              + prefs.getInt("wearPlatform.VERSION_CODE", 0)
              + (
                  prefs.getBoolean("wearPlatform.DEBUG", false)
                      ? " DEBUG"
                      : "")
              + "\nWear device name: "
              + prefs.getString("wearPlatform.MANUFACTURER", "")
              + " "
              + prefs.getString("wearPlatform.DEVICE", "")
              + " "
              + prefs.getString("wearPlatform.MODEL", "")
              + "\nWear API version: "
              + prefs.getInt("wearPlatform.API_INT", 0)
              + " - "
              + prefs.getString("wearPlatform.API_RELEASE", "");
    }

    String body =
        context.getString(R.string.settings_contact_msg_header)
            + appName
            + "\n"
            + packageName
            + "\n"
            + versionString
            + "\n"
            + modeUsage
            + "\n"
            + playServices
            + "\n"
            + deviceInfo
            + "\n-------------\n";
    Intent feedbackIntent = new Intent("android.intent.action.SEND");
    feedbackIntent.setType("plain/text");
    feedbackIntent.putExtra("android.intent.extra.EMAIL", new String[] {"feedback@mail.example"});
    feedbackIntent.putExtra("android.intent.extra.SUBJECT", subject);
    feedbackIntent.putExtra("android.intent.extra.TEXT", body);
    return feedbackIntent;
  }

  /**
   * From API 24 this returns a content URI from the FileProvider whose authority is the package
   * name plus ".provider", and earlier versions get a file URI. getUriForFile rejects files
   * outside the provider's configured paths.
   */
  public static Uri getFileUri(Context context, File file) {
    return Build.VERSION.SDK_INT >= 24
        ? FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file)
        : Uri.fromFile(file);
  }

  /**
   * The symbol's photo is looked up in the log's photo folder, under the name the record supplies.
   */
  public static File resolveSymbolFile(PhotoRecord symbol, File logFile, Context context) {
    return new File(
        getImageDirectoryPath(logFile.getParent(), logFile.getName(), context),
        symbol.getPhotoName(context));
  }

  public static File getImageDirectory(File logFile, Context context) {
    return getImageDirectoryPath(logFile.getParent(), logFile.getName(), context);
  }

  /**
   * baseName must end with the suffix and extension, because their combined length is cut off the
   * end before img_subpath is added. For example, with 9 characters of suffix and extension, a
   * 20-character name keeps its first 11 characters.
   */
  public static File getImageDirectoryPath(String basePath, String baseName, Context context) {
    int exLen =
        context.getString(R.string.file_name_suffix).length()
            + context.getString(R.string.file_extension).length();
    baseName = baseName.substring(0, baseName.length() - exLen);
    baseName = baseName + context.getString(R.string.img_subpath);
    baseName = basePath + "/" + baseName;
    return new File(baseName);
  }

  // Appends "(n)" before the extension until a name that does not exist yet is found.
  public static File findAvailableFile(String path, String fileName, String formatString) {
    File file = new File(path, fileName + formatString);

    // At most 9999 numbered names are tried after the plain one, in the order name, name(1),
    // name(2) and so on.
    for (int i = 1;
        i < 10000 && file.exists();
        ++i) {
      file = new File(path, fileName + "(" + i + ")" + formatString);
    }

    return file;
  }

  /**
   * Reads until read returns -1, and a zero-length read simply loops again; the reader is closed
   * even when a read throws.
   */
  public static String readAll(Reader input) throws IOException {
    int readSize = 65536;
    char[] buffer = new char[readSize];
    StringBuilder output = new StringBuilder();

    try {
      int count;
      do {
        count = input.read(buffer, 0, readSize);
        if (count > 0) {
          output.append(buffer, 0, count);
        }
      } while (count >= 0);
    } finally {
      input.close();
    }

    return output.toString();
  }

  // Collects readable storage mount points from the output of "mount".
  public static List getStorageVolumes() {
    // The set drops mount points that are listed twice, before the readability checks run.
    HashSet dirSet = new HashSet();
    ArrayList accessibleDirs = new ArrayList();
    // Lines must name a known filesystem and "rw". Below API 23 they must also mention vold, while
    // from API 23 sdcardfs also counts.
    String regex = "(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*";
    if (Build.VERSION.SDK_INT >= 23) {
      regex = "(?i).*(vfat|ntfs|exfat|fat32|ext3|ext4|sdcardfs).*rw.*";
    }

    String output = "";

    try {
      Process process = (new ProcessBuilder()).command("mount").redirectErrorStream(true).start();
      InputStream input = process.getInputStream();
      byte[] buffer = new byte[1024];
      int read;

      // The output is read before waiting, so a listing larger than the pipe cannot block mount.
      while ((read = input.read(buffer)) != -1) {
        output = output + new String(buffer, 0, read);
      }

      input.close();
      process.waitFor();
    } catch (Exception e) {
      e.printStackTrace();
    }

    String[] lines = output.split("\n");
    int lineCount = lines.length;

    for (int i = 0; i < lineCount; ++i) {
      String mountLine = lines[i];
      // Lines mentioning asec are skipped. From a matching line, each space-separated field that
      // starts with "/" and does not contain vold is taken as a mount point.
      if (!mountLine.toLowerCase(Locale.US).contains("asec") && mountLine.matches(regex)) {
        String[] parts = mountLine.split(" ");
        int partCount = parts.length;

        for (int j = 0; j < partCount; ++j) {
          String s = parts[j];
          if (s.startsWith("/") && !s.toLowerCase(Locale.US).contains("vold")) {
            dirSet.add(s);
          }
        }
      }
    }

    String path;
    for (Iterator it = dirSet.iterator(); it.hasNext();) {
      path = (String) it.next();
      File mapping = new File(path);
      if (mapping.exists() && mapping.isDirectory() && mapping.canRead()) {
        accessibleDirs.add(mapping);
      }
    }

    // SECONDARY_STORAGE is treated as a single path, added only if it is readable and not already
    // found.
    path = System.getenv("SECONDARY_STORAGE");
    if (!StringUtils.isEmpty(path)) {
      File dir = new File(path);
      if (dir.exists() && dir.isDirectory() && dir.canRead() && !accessibleDirs.contains(dir)) {
        accessibleDirs.add(dir);
      }
    }

    // The primary external storage directory is always in the result, and it is placed first when
    // mount did not list it.
    if (!accessibleDirs.contains(Environment.getExternalStorageDirectory())) {
      accessibleDirs.add(0, Environment.getExternalStorageDirectory());
    }

    return accessibleDirs;
  }

  /**
   * Creates the destination if it is missing, then transfers source.size() bytes in one
   * transferFrom call; opening FileOutputStream truncates any old content.
   */
  public static void copyFile(File sourceFile, File destFile) throws IOException {
    if (!destFile.exists()) {
      destFile.createNewFile();
    }

    FileChannel source = null;
    FileChannel destination = null;

    try {
      source = (new FileInputStream(sourceFile)).getChannel();
      destination = (new FileOutputStream(destFile)).getChannel();
      destination.transferFrom(source, 0L, source.size());
    } finally {
      if (source != null) {
        source.close();
      }

      if (destination != null) {
        destination.close();
      }
    }
  }

  /**
   * Copies in 1 KB chunks until end of stream; the finally block closes the caller's input as well
   * as the output.
   */
  public static void writeStreamToFile(InputStream input, File file) throws IOException {
    OutputStream output = null;

    try {
      output = new FileOutputStream(file);
      byte[] buffer = new byte[1024];

      int read;
      while ((read = input.read(buffer)) != -1) {
        output.write(buffer, 0, read);
      }
    } finally {
      input.close();
      if (output != null) {
        output.flush();
        output.close();
      }
    }
  }

  // Removes the first line containing the given text, rewriting the file via a temp copy.
  public static boolean removeLineContaining(File inputFile, String lineToRemove) {
    boolean rc = false;

    File tempFile = new File(inputFile.getAbsolutePath() + ".tmp");
    try (BufferedReader br = new BufferedReader(new FileReader(inputFile));
        PrintWriter pw = new PrintWriter(new FileWriter(tempFile))) {

      String line;
      while ((line = br.readLine()) != null) {
        // rc becomes true at the first match, so later matching lines are kept; matching uses the
        // trimmed line.
        if (!rc && line.trim().contains(lineToRemove)) {
          rc = true;
          continue;
        }

        pw.println(line);
        pw.flush();
      }

      pw.flush();
      pw.close();
      br.close();
      inputFile.delete();
      if (!tempFile.renameTo(inputFile)) {
        throw new IOException("couldn't rename " + tempFile.getName());
      }
      return rc;
    } catch (Exception e) {
      // The temp file is dropped while the original remains; once that is deleted, it holds the
      // only copy.
      if (inputFile.exists()) {
        tempFile.delete();
      }
      // sneakyThrow throws inside the call, so the outer throw only lets the method compile
      // without a return and callers receive an unchecked-looking Exception.
      throw sneakyThrow(new Exception(e));
    }
  }

  public static byte[] readFileBytes(File file) throws IOException {
    // The array is sized from the file length at call time; an empty file gives an empty array,
    // because read then returns 0, not -1.
    byte[] content = new byte[(int) file.length()];
    FileInputStream fis = null;

    try {
      fis = new FileInputStream(file);
      if (fis.read(content) == -1) {
        throw new IOException("EOF reached while trying to read the whole file");
      }
    } finally {
      try {
        if (fis != null) {
          fis.close();
        }
      } catch (IOException ignored) {
      }
    }

    return content;
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the exception passes through without being
    // wrapped.
    throw (T) thrown;
  }
}
