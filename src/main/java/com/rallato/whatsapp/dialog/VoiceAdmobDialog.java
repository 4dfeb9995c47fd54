/*
 * A progress dialog that uploads the temporary voice recording, under the title given in its
 * arguments, as soon as its view is built. When the reply arrives, it copies the returned product
 * fields into productData. It then copies the temp recording to a download path derived from that
 * product. If the copy succeeds, it hands the saved file to WhatsappManager as a notification
 * sound, passing the CHECK_SET_DEFAULT flag. onDestroy calls FileDownloader's stopForeground.
 */
package com.rallato.whatsapp.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.rallato.whatsapp.R;
import com.rallato.whatsapp.data.ProductData;
import com.rallato.whatsapp.data.req.ReqVoiceInsertData;
import com.rallato.whatsapp.data.res.ResVoiceInsertData;
import com.rallato.whatsapp.enums.SaveType;
import com.rallato.whatsapp.manager.NetworkManager;
import com.rallato.whatsapp.manager.PropertyManager;
import com.rallato.whatsapp.manager.WhatsappManager;
import com.rallato.whatsapp.statics.CategoryCode;
import com.rallato.whatsapp.utils.UtilFile;
import com.rallato.whatsapp.utils.UtilWhatsapp;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.io.FileNotFoundException;

public class VoiceAdmobDialog extends DialogFragment {

  Dialog dialog;
  boolean checkDefaultSet = false;
  String title;
  File audioTempFile;
  /**
   * Filled field by field in onResult, then read by copyFile to derive the save path and by
   * setNotification.
   */
  ProductData productData = new ProductData();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Both reads use getArguments() directly, so the fragment must be given arguments before it is
    // created. A missing flag reads false and a missing title reads null, which is then sent as
    // the upload title.
    checkDefaultSet = getArguments().getBoolean("CHECK_SET_DEFAULT");
    title = getArguments().getString("TITLE");
  }


  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    dialog = getDialog();
    if (dialog != null) {
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

      // Not cancelable by back or outside tap; only the cancel button closes it. Set on the
      // fragment, which applies it to its dialog.
      setCancelable(false);
    }
    // Inflate the layout for this fragment
    View downProgressView = inflater.inflate(R.layout.dialog_download_progress, container, false);
    ImageButton ibCancel = downProgressView.findViewById(R.id.ib_cancel);
    ibCancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });


    // Starting here means a new upload begins every time this view is created.
    uploadAudioFile();

    return downProgressView;
  }

  private void uploadAudioFile() {

    // The same temp path is the upload source and later the copy source in copyFile, so the
    // recording must stay there until the reply arrives.
    audioTempFile = new File(UtilWhatsapp.getVoiceRecordTempPath(getContext()));

    ReqVoiceInsertData reqData = new ReqVoiceInsertData();
    reqData.setUserNo(PropertyManager.getInstance().getUserNo());
    // VOICE_RECORDING is turned into its decimal text by String.valueOf, because the request holds
    // the code as a String.
    reqData.setProductCategoryCode(String.valueOf(CategoryCode.VOICE_RECORDING));
    reqData.setProductTitle(title);
    reqData.setProductFile(audioTempFile);

    try {
      NetworkManager.getInstance().insertVoiceRecording(getContext(), reqData, new NetworkManager.OnNetworkResultListener<ResVoiceInsertData>() {

        @Override
        public void onResult(ResVoiceInsertData result) {
          // A reply that comes after cancel has no screen to save for.
          if (getContext() == null) {
            return;
          }

          productData.setProduct_no(result.getProduct_no());

          productData.setProduct_title(result.getProduct_title());
          productData.setProduct_category_code(result.getProduct_category_code());
          productData.setProduct_singer(result.getProduct_singer());
          productData.setDownload_url(result.getDownload_url());
          productData.setProduct_file(result.getProduct_file());
          productData.setSample_url(result.getSample_url());
          productData.setUser_no(result.getUser_no());
          productData.setYyyymmdd(result.getYyyymmdd());
          // Runs after every product field is set, because the save path is derived from
          // productData.
          copyFile();

        }
      });
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
  }

  private void copyFile() {
    String savePath = UtilWhatsapp.getDownloadPath(getContext(), productData);
    // Only a true return from the copy leads on to setNotification; a false return ends the flow
    // here.
    if (UtilFile.copyFile(audioTempFile, savePath)) {
      File fileSavePath = new File(savePath);
      setNotification(fileSavePath);
    }
  }

  private void setNotification(File filePath) {
    // Runs inside the reply callback, after onResult has already checked getContext() for null.
    WhatsappManager.getInstance().setDownloadRingtoneWithDefault(getContext(), filePath, productData, checkDefaultSet, SaveType.NOTIFICATION);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    FileDownloader.getImpl().stopForeground(true);
  }
}
