/*
 * Saves downloaded audio files as device ringtone, notification or alarm sounds through
 * MediaStore, can make them the system default, and records each saved item through RealmManager.
 * A single lazily created instance serves callers. The save entry point takes a scoped-storage
 * path on Android 10 and later, which writes into a pending MediaStore row, and a legacy path
 * below that, which copies the file into a public folder and then registers it. The MediaStore URI
 * from either path is what later lets setDefaultRingtoneByStorage and deleteRingtoneByStorage act
 * on the sound from a stored RmStorageData. The class also pages through the device's music and
 * looks up album art and existing saved tones by album value.
 */
package com.rallato.whatsapp.manager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;

import com.rallato.whatsapp.R;
import com.rallato.whatsapp.data.ProductData;
import com.rallato.whatsapp.enums.SaveType;
import com.rallato.whatsapp.realm.RmStorageData;
import com.rallato.whatsapp.utils.OgLog;
import com.rallato.whatsapp.utils.UtilFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WhatsappManager {

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static WhatsappManager getInstance(){
        if(instance==null){
            instance = new WhatsappManager();
        }
        return instance;
    }
    private static WhatsappManager instance;

    public interface OnWhatsappResultListener<T> {
        void onResult(T result);
    }

    /**
     * Returns the Ringtone for the system's default-ringtone setting URI, so it follows whatever
     * sound is currently the default rather than a fixed file.
     */
    public Ringtone getDefaultRingtone(Context context){
        return RingtoneManager.getRingtone(context, Settings.System.DEFAULT_RINGTONE_URI);
    }

    public Ringtone getDefaultNotification(Context context){
        return RingtoneManager.getRingtone(context, Settings.System.DEFAULT_NOTIFICATION_URI);
    }


    /**
     * Android 10 (Q) and later take the MediaStore stream path, and older versions take the
     * public-folder copy path. Both take the same arguments and store a record only when
     * MediaStore returned a URI.
     */
    public void setDownloadRingtoneWithDefault(Context context, File file, ProductData productData, boolean setDefault, SaveType saveType){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
            setDownloadRingtoneWithDefaultQ(context,file,productData,setDefault,saveType);
        }else {
            setDownloadRingtoneWithDefaultOld(context,file,productData,setDefault,saveType);
        }
    }


    //안드로이드 10 이상은 이방법. 별도로 작업함.
    private void  setDownloadRingtoneWithDefaultQ(Context context, File file, ProductData productData, boolean setDefault, SaveType saveType){

        ContentValues values = new ContentValues();
        // The product number goes into ALBUM so that isRingtoneExist can later find this row by
        // that value.
        values.put(MediaStore.MediaColumns.ALBUM, productData.getProduct_no());

        String title = productData.getProduct_title();
        String displayName = productData.getProduct_title();//Change filename in here


        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);

        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.MediaColumns.SIZE, file.length());

        values.put(MediaStore.MediaColumns.ARTIST, context.getString(R.string.app_name));
        // Exactly one of the three tone flags is true when saveType is RINGTONE, NOTIFICATION or
        // ALARM. IS_MUSIC is always false, so getAllAudioList, which selects IS_MUSIC != 0, never
        // lists these tones.
        if(saveType== SaveType.RINGTONE){
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        }else{
            values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        }
        if(saveType==SaveType.NOTIFICATION){
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        }else{
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        }
        if(saveType==SaveType.ALARM){
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
        }else{
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
        }
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // IS_PENDING set to 1 keeps the new row hidden from other apps until the bytes are
            // written and the flag is reset to 0 below.
            values.put(MediaStore.MediaColumns.IS_PENDING,1);
        }

        ContentResolver resolver = context.getContentResolver();
        // insert returns null when the provider rejects the row; then nothing is written or stored.
        Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return;
        }



        // Opens the new row for writing. Try-with-resources closes the descriptor whether or not
        // the copy succeeds.
        try(ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "w", null)){

            if(pfd != null){
                // store into buffer
                int size = (int) file.length();
                // The whole source file is held in one array sized by its length, so memory use
                // grows with the file size.
                byte[] buffer = new byte[size];
                try (FileOutputStream fOut = new FileOutputStream(pfd.getFileDescriptor());
                     BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file))) {
                    buf.read(buffer, 0, buffer.length);

                    // write to external storage
                    fOut.write(buffer);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // The earlier values are cleared so that only IS_PENDING is sent, which
                    // publishes the finished row.
                    values.clear();
                    values.put(MediaStore.MediaColumns.IS_PENDING, 0);
                    resolver.update(uri, values, null, null);


                    // A default is set only for the three tone types; any other saveType leaves
                    // the system setting unchanged.
                    if(setDefault){
                        if(saveType== SaveType.RINGTONE){
                            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                        }else if(saveType==SaveType.NOTIFICATION){
                            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
                        }else if(saveType==SaveType.ALARM){
                            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
                        }
                    }

                    // The record is stored only after the write and the publish both complete,
                    // with the original source file and the new URI. An exception before this
                    // point skips it.
                    RealmManager.getInstance().updateStorageData(productData,file,saveType.getType(),uri);
                }
            }
        }catch (FileNotFoundException fe){
            // Both exception types are only logged, so the method returns normally and the caller
            // gets no signal of failure.
            OgLog.d(fe.getLocalizedMessage());
        }catch (IOException fe){
            OgLog.d(fe.getLocalizedMessage());
        }
    }

    //안드로이드 미만은 이방법.
    private void setDownloadRingtoneWithDefaultOld(Context context, File file, ProductData productData, boolean setDefault, SaveType saveType){

        try {
            final File outputFile;
            // Starts as the Ringtones folder, so a saveType that matches none of the three
            // branches below still copies into Ringtones.
            String folderLocation = Environment.DIRECTORY_RINGTONES;

            //안드로이드 Q 미만
            if(saveType==SaveType.RINGTONE) folderLocation = Environment.DIRECTORY_RINGTONES;
            else if(saveType==SaveType.NOTIFICATION) folderLocation = Environment.DIRECTORY_NOTIFICATIONS;
            else if(saveType==SaveType.ALARM) folderLocation = Environment.DIRECTORY_ALARMS;

            // The copy keeps the source file's name, taken through UtilFile.getFileName, inside
            // the public folder for its type. A file of the same name there is overwritten,
            // because FileOutputStream truncates by default.
            outputFile = new File(Environment.getExternalStoragePublicDirectory(folderLocation).getAbsolutePath() + "/" + UtilFile.getFileName(file.getAbsolutePath()));


            FileOutputStream fos = new FileOutputStream(outputFile);
            FileInputStream fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1 KB chunks; read returns -1 at end of file, which stops the loop.
            while ((length = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
            fis.close();
            fos.close();



            ContentValues values = new ContentValues();
            ContentResolver resolver = context.getContentResolver();
            values.put(MediaStore.MediaColumns.ALBUM, productData.getProduct_no());
            // DATA points the MediaStore row at the copied public file, since on this path the
            // bytes are written before the row exists.
            values.put(MediaStore.MediaColumns.DATA, outputFile.getAbsolutePath());

            String title = productData.getProduct_title();
            String displayName = productData.getProduct_title();//Change filename in here


            values.put(MediaStore.MediaColumns.TITLE, title);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);

            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.MediaColumns.SIZE, file.length());

            values.put(MediaStore.MediaColumns.ARTIST, context.getString(R.string.app_name));
            if(saveType== SaveType.RINGTONE){
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            }else{
                values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
            }
            if(saveType==SaveType.NOTIFICATION){
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            }else{
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            }
            if(saveType==SaveType.ALARM){
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
            }else{
                values.put(MediaStore.Audio.Media.IS_ALARM, false);
            }
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);



            // A rejected insert (null URI) sets no default and stores no record.
            Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);



            if(setDefault && uri != null){
                if(saveType== SaveType.RINGTONE){
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
                }else if(saveType==SaveType.NOTIFICATION){
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
                }else if(saveType==SaveType.ALARM){
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, uri);
                }
            }

            if(uri!=null){
                // As on the Q path, the original source file, not outputFile, is passed along with
                // the new URI.
                RealmManager.getInstance().updateStorageData(productData,file,saveType.getType(),uri);
            }

        }catch (FileNotFoundException fe){
            OgLog.d(fe.getLocalizedMessage());
        }catch (IOException fe){
            OgLog.d(fe.getLocalizedMessage());
        }
    }



    /**
     * Re-applies a saved sound as the system default by parsing its stored URI string. The stored
     * int is compared against SaveType.getType(), and only RINGTONE and NOTIFICATION are handled,
     * so an ALARM record changes nothing.
     */
    public void setDefaultRingtoneByStorage(Context context, RmStorageData storageData){
        //저장된 URi기반으로 설정하는 펑션

        Uri uri = Uri.parse(storageData.getRingtoneUriPath());
        if(storageData.getSaveType()==SaveType.RINGTONE.getType()) {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
        }else if(storageData.getSaveType()==SaveType.NOTIFICATION.getType()){
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, uri);
        }
    }

    /**
     * Removes the saved row from MediaStore, then clears the system default for the record's type.
     * The default is cleared by type alone, without checking which URI it currently holds, and
     * ALARM records clear no default.
     */
    public void deleteRingtoneByStorage(Context context, RmStorageData storageData){
        Uri uri = Uri.parse(storageData.getRingtoneUriPath());
        // The stored URI names the row; its DATA is MediaStore's own copy, never the local path.
        context.getContentResolver().delete(uri, null, null);

        //디폴트 설정 해제
        if(storageData.getSaveType()==SaveType.RINGTONE.getType()) {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, null);
        }else if(storageData.getSaveType()==SaveType.NOTIFICATION.getType()){
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, null);
        }
    }


    /**
     * Returns one page of device music sorted by _ID ascending; page is zero-based. The caller
     * owns the returned Cursor and must close it. The ALBUM_ID column in the projection is the
     * value getAlbumArtPath takes.
     */
    public Cursor getAllAudioList(Context context, int limit, int page){

        final String orderBy = MediaStore.Audio.Media._ID;

        String[] projection = { MediaStore.Audio.Media._ID, MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.DATA, MediaStore.Audio.AudioColumns.ALBUM_ID };
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From Android 11 the media provider rejects LIMIT in the sort order; the page goes as query arguments.
            Bundle queryArgs = new Bundle();
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{orderBy});
            queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);
            queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, page * limit);
            return contentResolver.query(uri, projection, queryArgs, null);
        }

        // Before Android 11 the LIMIT/OFFSET clause is appended to the sort order, with a
        // zero-based page; for example limit 20, page 2 gives offset 40.
        String sortOrder = String.format("%s limit %d offset %d", orderBy, limit, page * limit);

        OgLog.d(sortOrder);

        return contentResolver.query(uri, projection, selection, null, sortOrder);
    }


    /**
     * Returns null when the album id has no row.
     */
    public String getAlbumArtPath(Context context, int albumId){
        // Queries the Albums table for the single row with that _ID. Try-with-resources closes the
        // cursor on both return paths.
        try (Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART},
                MediaStore.Audio.Albums._ID + "=?",
                new String[] {String.valueOf(albumId)},
                null)) {


            //결과값이 있으면 albumart 값이 넘어옵니다.
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
            } else {
                //결과값이 없으면 null을 넘깁니다. 이때 필요에 따라 디폴트 이미지 경로를 넣으셔도 좋습니다.
                return null;
            }
        }
    }

    //앨범 아이디로 이미 만들어진 링톤 파일 인지 알기
    public boolean isRingtoneExist(Context context,int albumId){
        // Matches the ALBUM column that the save methods fill with the product number.
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.MediaColumns.ALBUM}, MediaStore.MediaColumns.ALBUM +"=?", new String[]{String.valueOf(albumId)}, null)) {
            // Any single match is enough, so only the first row is checked rather than counting
            // rows.
            if(c.moveToFirst()) {
                return true;
            }
            return false;
        }
    }

}
