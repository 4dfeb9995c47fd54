/*
 * Gathers file-system helpers for an Android app: copying, deleting, renaming, listing and sizing
 * files and folders, reading assets and whole files into memory, reporting partition space through
 * StatFs, and unpacking zip archives. Most methods are static and keep no state between calls. The
 * zip pair works on an instance: extractZipFilesFromDir builds the archive and destination paths,
 * then hands off to extractZipFiles. Helpers that walk a tree call themselves on each child
 * folder. Failures mostly come back as false, null or a printed stack trace, while getFileSize,
 * unzip, unzipEntry and fileToBytes throw instead.
 */
package com.rallato.whatsapp.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UtilFile {

    /**
     * Chunk size, in bytes, for the zip extraction and copyToDirectory read/write loops.
     */
    private static final int BUFFER = 2048;


    /**
     * Orders names by the lowercase text after the last dot, then by the whole name ignoring case.
     * For example, "b.JPG" sorts before "a.png" because "jpg" < "png". A name with no dot uses the
     * whole name as its extension.
     */
    private final Comparator type = new Comparator<String>() {
        public int compare(String object1, String object2) {
            String name1;
            String name2;
            int extensionComparison;

            try {

                name1 = object1.substring(object1.lastIndexOf(".") + 1, object1.length()).toLowerCase();
                name2 = object2.substring(object2.lastIndexOf(".") + 1, object2.length()).toLowerCase();

            } catch (IndexOutOfBoundsException e) {

                return 0;
            }


            extensionComparison = name1.compareTo(name2);

            if (extensionComparison == 0) {

                return object1.toLowerCase().compareTo(object2.toLowerCase());

            }

            return extensionComparison;
        }
    };


    /**
     * Plain alphabetical order ignoring case, so "apple" comes before "Banana".
     */
    private static final Comparator alph = new Comparator<String>() {
        @Override
        public int compare(String object1, String object2) {
            return object1.toLowerCase().compareTo(object2.toLowerCase());
        }
    };


    // 디렉토리 생성하기
    public static File makeDirectory(String dir_path) {

        File dir = new File(dir_path);
        // mkdirs also creates missing parent folders, and the same File is returned whether or not
        // creation succeeded.
        if (!dir.exists()) {
            dir.mkdirs();
            OgLog.d("디렉토리가 없다");

        } else {
            OgLog.d("디렉토리가 존재");
        }

        return dir;
    }


    // 파일 복사
    public static boolean copyFile(File inputFile, String outputPath) {
        boolean result = false;

        if (inputFile == null || (inputFile != null && !inputFile.exists())) {
            return result;
        }

        // The output file is created or truncated. If its parent folder does not exist, opening
        // fails and false is returned.
        File saveFile = new File(outputPath);
        try (FileInputStream fis = new FileInputStream(inputFile);
             FileOutputStream newfos = new FileOutputStream(saveFile)) {
            byte[] buffer = new byte[1024];
            int readCount = 0;

            // Copies in 1024-byte chunks; both streams are closed on every path.
            while ((readCount = fis.read(buffer, 0, 1024)) != -1) {
                newfos.write(buffer, 0, readCount);
            }

            // Reached only when every chunk was written, so true means a full copy.
            result = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    // 폴더 안의 파일 삭제 (하위 폴더 안의 파일 포함)
    public static boolean removeFiles(File path) {
        OgLog.d("removeFiles start");
        // listFiles returns null for a non-directory or unreadable path: there is nothing to remove.
        File[] childs = path.listFiles();
        if (childs == null) {
            return false;
        }

        // Subfolders are emptied but not deleted, and delete results are not checked, so true
        // means only that the folder could be listed.
        for (File child : childs) {
            if (child.isDirectory()) {
                removeFiles(child);
            } else {
                child.delete();
            }
        }

        OgLog.d("removeFiles end");

        return true;
    }


    public static boolean removeFile(File path) {

        // True reports that the path existed, not that delete succeeded; File.delete does not
        // remove a folder that still holds entries.
        if (path.exists()) {
            path.delete();
            return true;
        } else {
            return false;
        }
    }


    // 확장자 반환(없으면 빈문자열 반환)
    public static String getFileExtension(File inputFile) {
        String extension = "";
        String name = inputFile.getName();

        try {
            // With no dot, lastIndexOf gives -1 and the whole name comes back. For example,
            // "README" gives "README" and "a.tar.gz" gives "gz".
            extension = name.substring(name.lastIndexOf(".") + 1);

        } catch (Exception e) {
            extension = "";
            return extension;
        }

        return extension;
    }


    // ex) /data/data/test_files/aaa.png => aaa.png 로 파일명만 반환
    public static String getFileName(String strFilePath) {
        // Splits on '/' only: "/data/a.png" gives "a.png", a path without '/' comes back whole,
        // and a trailing '/' gives an empty string.
        return strFilePath.substring(strFilePath.lastIndexOf('/') + 1, strFilePath.length());
    }


    // 현재 파일의 패스 추출 (파일명을 삭제해서 <- 추출)
    public static String getDirName(String path) {
        // Returns null when the path has no parent part, for example "a.png".
        return new File(path).getParent();
    }


    // 확장자 반환(마지막 '.' 뒤의 문자열, 없으면 전체 문자열 반환)
    public static String getFileExtension(String path) {

        return path.substring(path.lastIndexOf(".") + 1);
    }


    // 첫 글자와 확장자를 뺀 경로 반환
    public static String getFileWithoutExtension(String path) {
        // For example, "/dir/a.png" gives "dir/a". A path with no dot makes the end index -1, and
        // substring throws.
        return path.substring(1, path.lastIndexOf('.'));
    }


    //이미지를 빼고는 안되게 처리되어 있음.
    public static boolean isImageFileName(String filename) {
        boolean boolReturn = false;

        // The whole name must be non-whitespace characters ending in .jpg, .png, .gif or .bmp,
        // with the extension's case ignored. "x.PNG" matches, but "my x.png" and "x.jpeg" do not.
        Pattern mPattern = Pattern.compile("([^\\s]+(\\.(?i)(jpg|png|gif|bmp))$)");
        Matcher mMatcher = mPattern.matcher(filename);
        boolReturn = mMatcher.matches();

        return boolReturn;
    }


    // URL 파일의 크기를 가져온다. 네트워크에 접속하므로 메인 스레드가 아닌 곳에서 호출해야 함.
    public static int getFileSize(String path) throws IOException {
        URL url = null;
        URLConnection conn = null;

        url = new URL(path);
        conn = url.openConnection();

        // Reads the Content-Length header, which is -1 when the server does not send it. The
        // response stream is then opened and closed at once.
        final int fileSize = conn.getContentLength();
        conn.getInputStream().close();
        return fileSize;
    }


    /**
     * 캐시 폴더 경로
     * > /data/data/패키지 이름/cache
     */
    public static File getCachePath(Context mContext) { // 앱이 삭제되면 사라진다.
        return mContext.getCacheDir();
    }


    /**
     * 데이터베이스 폴더 경로
     * > /data/data/패키지 이름/databases/name
     * 앱이 삭제되면 사라진다.
     */
    public static File getDataBasePath(Context mContext, String name) {
        return mContext.getDatabasePath(name);
    }


    /**
     * 내부 메모리 공간(현 응용프로그램 전용 공간, 타 응용 프로그램 액세스 불가)
     * > /data/data/패키지 이름/files
     * 앱이 삭제되면 사라진다.
     */
    public static File getInternalPath(Context mContext) {
        return mContext.getFilesDir();
    }

    // 위 함수인데 파일 이름 넣는 것과 동일
    public static File getInternalFilePath(Context mContext, String fileName) {
        return mContext.getFileStreamPath(fileName);
    }


    // 시스템(루트) 디렉토리 저장소의 총 용량 구해오는 메소드
    public static long getInternalMemorySize() {
        StatFs memSize = new StatFs(Environment.getRootDirectory().getAbsolutePath());
        long blockSize = memSize.getBlockSize();
        long blockCount = memSize.getBlockCount();
        // Total bytes of the system partition: 1,000,000 blocks of 4096 bytes give 4,096,000,000.
        // Both factors are long, so the product does not overflow int.
        return blockCount * blockSize;
    }


    // 데이터 디렉토리 저장소 중, 사용가능한 용량 구해오는 메소드
    public static long getInternalFreeSize() {
        // Counts only the blocks available to apps on the data partition, multiplied by the block
        // size.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }


    // 시스템(루트) 디렉토리 저장소 중, 사용중인 용량 구해오는 메소드
    public static long getInternalBusySize() {
        StatFs memSize = new StatFs(Environment.getRootDirectory().getAbsolutePath());
        long blockSize = memSize.getBlockSize();
        long blockCount = memSize.getBlockCount();
        long availBlocks = memSize.getAvailableBlocks();
        // Used bytes are total minus available blocks, each multiplied by the block size, measured
        // on the system partition rather than the data partition.
        return (blockCount * blockSize) - (availBlocks * blockSize);
    }


    // 파일 존재 유무 체크
    private boolean isFileExist(File inputFile) {

        if (inputFile != null && inputFile.exists()) {
            return true;
        } else {
            return false;
        }
    }


    // 파일명 수정
    public static boolean renameFile(File inputFile, File renameFile) {
        boolean result = false;

        if (inputFile != null && inputFile.exists()) {
            // A null or missing source gives false without trying; otherwise the result of
            // renameTo is passed back.
            result = inputFile.renameTo(renameFile);
        }

        return result;
    }


    // 지정한 위치에 있는 파일과 폴더 목록을 보여준다
    public static String[] getList(File path) {

        if (path != null && path.exists()) {
            // Returns names only, not full paths, and File.list gives null when the path is a file
            // rather than a folder.
            return path.list();
        } else {
            return null;
        }
    }


    // 파일 읽기
    public static void readFile(File inputFile) {

        if (inputFile != null && inputFile.exists()) {
            try (FileInputStream fis = new FileInputStream(inputFile)) {
                // The buffer is sized to the file length, so the whole file is held in memory, and
                // each byte value is then logged one by one.
                byte[] readPlace = new byte[(int) inputFile.length()];
                fis.read(readPlace);
                for (int i = 0; i < inputFile.length(); i++) {
                    OgLog.d(String.valueOf(readPlace[i]));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    // 바이트 배열을 파일로 저장
    public static boolean writeNetworkFile(byte[] p_arrBytes, File dest) {

        // An existing dest file is overwritten, and any exception, including a missing parent
        // folder, yields false.
        try (FileOutputStream os = new FileOutputStream(dest)) {

            os.write(p_arrBytes);

            return true;

        } catch (Exception e) {

            return false;
        }
    }


    /**
     * For example, ("a.zip", "/out", "/src") reads "/src/a.zip" and, through extractZipFiles,
     * writes into "/out/a/". Both paths must be non-empty, because charAt(length - 1) throws on an
     * empty string.
     */
    public void extractZipFilesFromDir(String p_szZipName, String p_szDestPath, String p_szSourceDirectory) {
        String szDestPath = null;
        char cDestCheck = 0;
        char cSourceCheck = 0;        //패스명 체크
        int iDestLength = p_szDestPath.length();
        int iSourceLength = p_szSourceDirectory.length();


        cDestCheck = p_szDestPath.charAt(iDestLength - 1);            //Dest 패스 체크
        if (cDestCheck != '/') {
            szDestPath = p_szDestPath + "/";
        } else {
            szDestPath = p_szDestPath;
        }

        cSourceCheck = p_szSourceDirectory.charAt(iSourceLength - 1); //Source 패스 체크
        if (cSourceCheck != '/') {
            p_szSourceDirectory += "/";
        }

        p_szZipName = p_szSourceDirectory + p_szZipName;
        extractZipFiles(p_szZipName, szDestPath);
    }


    public void extractZipFiles(String p_szZipName, String p_szDestPath) {
        char cCheck = 0;
        String szOutputDirectory = null;
        cCheck = p_szDestPath.charAt(p_szDestPath.length() - 1);  //패스명 체크

        if (cCheck != '/') {
            p_szDestPath += "/";
        }

        if (p_szZipName.contains("/")) {
            // The output folder is the zip's file name minus its last four characters, which
            // assumes ".zip": "/src/a.zip" with dest "/out/" gives "/out/a/". A bare name such as
            // "a.zip" is read from inside the destination itself.
            szOutputDirectory = p_szDestPath + p_szZipName.substring(p_szZipName.lastIndexOf("/") + 1, p_szZipName.length() - 4) + "/";
        } else {
            p_szZipName = p_szDestPath + p_szZipName;
            szOutputDirectory = p_szDestPath + p_szZipName.substring(p_szZipName.lastIndexOf("/") + 1, p_szZipName.length() - 4) + "/";
        }

        File f = new File(szOutputDirectory); //압축풀기할 폴더생성
        // mkdir creates only the last level, so the destination must already exist; its result is
        // not checked.
        f.mkdir();

        ZipEntry zipentry;

        try (ZipInputStream zipinputstream = new ZipInputStream(new FileInputStream(p_szZipName))) {
            zipentry = zipinputstream.getNextEntry();

            while (zipentry != null) {
                String entryName = zipentry.getName();

                // Canonical paths resolve "..", so an entry such as "../x" falls outside the
                // output folder and ends the whole extraction. Entries already written stay on
                // disk.
                if (!isInsideDirectory(f, new File(szOutputDirectory + entryName))) {
                    throw new IOException("Invalid zip entry: " + entryName);
                }

                // Creates each folder of the entry path one level at a time before the file is
                // opened; for example, "a/b/c.txt" makes "a/" and then "a/b/".
                String[] sectionDiv = entryName.split("/");
                if (sectionDiv != null && sectionDiv.length > 0) {
                    String fixedPath = szOutputDirectory;
                    for (int div = 0; div < sectionDiv.length - 1; div++) {
                        fixedPath += sectionDiv[div] + "/";
                        File fixedFile = new File(fixedPath);
                        fixedFile.mkdir();
                    }
                }

                // A directory entry (its name ends in "/") is made as a folder; it has no content.
                if (zipentry.isDirectory()) {
                    new File(szOutputDirectory + entryName).mkdirs();
                } else {
                    try (FileOutputStream fileoutputstream = new FileOutputStream(szOutputDirectory + zipentry.getName())) {
                        byte[] buffer = new byte[BUFFER];
                        int ch = 0;

                        while ((ch = zipinputstream.read(buffer, 0, BUFFER)) != -1) {
                            fileoutputstream.write(buffer, 0, ch);
                        }
                    }
                }

                // Failures below are only printed, so the caller cannot tell a partial extraction
                // from a full one.
                zipinputstream.closeEntry();
                zipentry = zipinputstream.getNextEntry();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    // 대상 경로가 지정한 폴더 안에 있는지 확인
    private static boolean isInsideDirectory(File dir, File target) throws IOException {
        // Adding the separator keeps a sibling such as "/out/ab" from passing as inside "/out/a".
        // The folder itself also counts as inside.
        String dirPath = dir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(dirPath) || targetPath.startsWith(dirPath + File.separator);
    }


    // 파일 또는 폴더 복사
    public static boolean copyToDirectory(String inputUrl, String destinationFileUrl) {
        boolean state = true;

        File inputFile = new File(inputUrl);
        File destDir = new File(destinationFileUrl);

        byte[] buf = new byte[BUFFER];

        // copy file to directory
        if (inputFile.isFile() && destDir.isDirectory() && destDir.canWrite()) {

            // fileName keeps its leading '/', so "/sdcard/a.txt" gives "/a.txt".
            // destinationFileUrl is therefore joined without a separator and should have no
            // trailing '/'. A source path with no '/' makes substring throw.
            String fileName = inputUrl.substring(inputUrl.lastIndexOf("/"), inputUrl.length());
            File tempFile = new File(destinationFileUrl + fileName);

            try (BufferedOutputStream dest = new BufferedOutputStream(new FileOutputStream(tempFile));
                 BufferedInputStream origin = new BufferedInputStream(new FileInputStream(inputFile))) {
                int readBytes;

                while ((readBytes = origin.read(buf, 0, BUFFER)) != -1) {
                    dest.write(buf, 0, readBytes);
                }

                dest.flush();
                state = true;

            } catch (FileNotFoundException e) {

                Log.e("FileNotFoundException", e.getMessage());
                state = false;

            } catch (IOException e) {
                Log.e("IOException", e.getMessage());
                state = false;
            }
        }

        // copy directory to directory
        else if (inputFile.isDirectory() && destDir.isDirectory() && destDir.canWrite()) {

            String[] fileList = inputFile.list();
            int len = fileList.length;
            String fileName = inputUrl.substring(inputUrl.lastIndexOf("/"), inputUrl.length());
            fileName = destinationFileUrl + fileName;
            File newDirectory = new File(fileName);
            // If the folder already exists or cannot be made, nothing is copied and false is
            // returned.
            boolean isSuccess = newDirectory.mkdir();

            if (isSuccess == false) {
                return false;
            }

            for (int i = 0; i < len; i++) {
                // Every entry is tried; the directory case reports true only if all were copied.
                state &= copyToDirectory(inputUrl + "/" + fileList[i], fileName);
            }

        } else {
            // A missing source, or a destination that is no writable folder: nothing is copied.
            state = false;
        }

        return state;
    }


    // asset 파일을 UTF-8 문자열로 읽어온다
    public static String loadJSONFromAsset(Context context, String filePath) {
        String json = null;
        try {
            InputStream is = context.getAssets().open(filePath);
            // available() is taken as the whole asset size and read in one call. The bytes are
            // decoded as UTF-8, and null comes back on any IOException.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    public static String floatForm(double d) {
        // Shows at most two decimals with trailing zeros dropped, rounded half-even: 1.5 gives
        // "1.5" and 2.0 gives "2". The decimal mark follows the default locale.
        return new DecimalFormat("#.##").format(d);
    }

    // 용량 구하기(단위별)
    public static String bytesToHuman(long size) {

        long Kb = 1 * 1024;
        long Mb = Kb * 1024;
        long Gb = Mb * 1024;
        long Tb = Gb * 1024;
        long Pb = Tb * 1024;
        long Eb = Pb * 1024;

        // Each unit is 1024 times the one before. For example, 1536 gives 1536/1024 = 1.5, shown
        // as "1.5 KB", while 1023 stays "1023 byte". Negative sizes fall into this first branch.
        if (size < Kb) {
            return floatForm((double) size) + " byte";
        }

        if (size >= Kb && size < Mb)
            return floatForm((double) size / Kb) + " KB";
        if (size >= Mb && size < Gb)
            return floatForm((double) size / Mb) + " MB";
        if (size >= Gb && size < Tb)
            return floatForm((double) size / Gb) + " GB";
        if (size >= Tb && size < Pb)
            return floatForm((double) size / Tb) + " TB";
        if (size >= Pb && size < Eb)
            return floatForm((double) size / Pb) + " PB";
        if (size >= Eb)
            return floatForm((double) size / Eb) + " EB";

        return "???";
    }


    // 디렉토리 내에 있는 파일과 디렉토리 이름을 하위까지 로그로 출력하기.
    public static void subDirList(String source) {
        // listFiles gives null for a missing path or a plain file, which ends the walk here.
        File[] fcAll = new File(source).listFiles();

        if (fcAll == null) {
            return;
        }

        try {
            for (int i = 0; i < fcAll.length; i++) {
                File file = fcAll[i];
                if (file.isFile()) {
                    OgLog.d("\t 파일 이름 = " + file.getName());
                } else if (file.isDirectory()) {
                    OgLog.d("디렉토리 이름 = " + file.getName());
                    // An IOException from getCanonicalPath silently skips the remaining entries at
                    // this level.
                    subDirList(file.getCanonicalPath().toString());
                }
            }
        } catch (IOException e) {
        }
    }


    // 폴더 사이즈 구하기
    public static long getDirSize(File dir) {
        long accumulatedSize = 0;
        OgLog.d("path:" + dir.getAbsolutePath());
        // listFiles returns null for a non-directory or unreadable folder, which adds nothing.
        File[] files = dir.listFiles();
        if (files == null) {
            return accumulatedSize;
        }
        OgLog.d("file count:" + files.length);
        int count = 0;
        // Files add their length and folders recurse, so a folder with a 100-byte file and a
        // subfolder holding a 50-byte file totals 150.
        for (File file : files) {
            OgLog.d("count:" + count++);
            if (file.isFile())
                accumulatedSize += file.length();
            else
                accumulatedSize += getDirSize(file);
        }
        return accumulatedSize;
    }


    // 파일 압축 풀기 (덮어쓰기 옵션 무시함)
    public static void unzip(String zipFilepath, String dirpath, boolean isOverwrite) throws Exception {
        ZipInputStream zis = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(zipFilepath);
            zis = new ZipInputStream(fis);
            ZipEntry ze;

            // Folder structure is flattened and only the last path segment is kept. So "a/x.txt"
            // and "b/x.txt" both go to dirpath/x.txt, and the later one overwrites the earlier.
            // isOverwrite is not read, and dirpath must already exist.
            while ((ze = zis.getNextEntry()) != null) {
                String filename;
                if (!ze.isDirectory()) {
                    filename = ze.getName();
                    if (filename.indexOf("/") > -1) {
                        String[] split = filename.split("/");
                        filename = split[split.length - 1];
                    }

                    File file = new File(dirpath, filename);
                    file = unzipEntry(zis, file);
                }
            }
        } finally {
            // The finally block deletes the zip file whether or not extraction succeeded, so after
            // a failure the archive is gone.
            if (zis != null) zis.close();
            if (fis != null) fis.close();

            //파일 삭제 체크
            File removeFile = new File(zipFilepath);

            if (removeFile.exists()) {
                OgLog.d("zip file delete");
                removeFile.delete();
            } else {
                OgLog.d("zip file not exist");
            }


            // Checks again after delete only to log whether removal worked.
            if (removeFile.exists()) {
                OgLog.d("remove fail");
            } else {
                OgLog.d("remove success");
            }
        }
    }

    /**
     * Copies the stream's current entry into file, reading until -1 marks the end of that entry.
     * An existing file is overwritten, and the output stream is closed even when the copy throws.
     */
    protected static File unzipEntry(ZipInputStream zis, File file) throws Exception {
        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(file);

            int len = 0;
            byte[] buffer = new byte[BUFFER];
            while ((len = zis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
        } catch (Exception ex) {
            throw ex;
        } finally {

            if (fos != null) fos.close();
        }

        return file;
    }


    public static byte[] fileToBytes(File file) throws IOException {
        ByteArrayOutputStream baos = null;
        InputStream in = null;
        try {
            byte[] buff = new byte[4096];
            baos = new ByteArrayOutputStream();
            in = new FileInputStream(file);

            int read = -1;
            // Reads the file into memory in 4096-byte chunks. Errors while closing are ignored,
            // but read errors propagate.
            while ((read = in.read(buff)) != -1) {
                baos.write(buff, 0, read);
            }
        } finally {

            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }

        // ByteArrayOutputStream.close has no effect, so its bytes are still available after the
        // finally block.
        return baos.toByteArray();
    }
}
