/*
 * A dialog fragment that collects a title and hands it to an OnTitleWriteListener. After layout,
 * the field gets focus and the keyboard opens. Both buttons pass through a one-second tap filter
 * in onClick. submitDialog does the checks: with empty text it shows a toast and stays open, and
 * with text it closes only when a listener is present.
 */
package com.rallato.whatsapp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.rallato.whatsapp.R;

public class TitleDialog extends DialogFragment implements View.OnClickListener {

  /**
   * A plain field not saved in instance state, so after the fragment is recreated it is null until
   * the setter is called again.
   */
  OnTitleWriteListener mListener;
  Dialog dialog;
  EditText etSubmit;
  private long mLastClickTime = 0;

  /**
   * Registers the listener; it must be called before OK, or OK does nothing.
   */
  public void setOnTitleWriteListener(OnTitleWriteListener listener) {
    this.mListener = listener;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    dialog = getDialog();
    if (null != dialog) {
      // The keyboard stays hidden as the window opens; the posted block below opens it for the
      // field instead.
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      dialog.setCancelable(true);
    }

    View dialogView = inflater.inflate(R.layout.dialog_voice_recording_title, container, false);

    etSubmit = dialogView.findViewById(R.id.etSubmit);
    Button btOk = dialogView.findViewById(R.id.btOk);
    Button btCancel = dialogView.findViewById(R.id.btCancel);


    etSubmit.post(() -> {
      etSubmit.setFocusableInTouchMode(true);
      etSubmit.requestFocus();

      InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      inputMethodManager.showSoftInput(etSubmit, 0);
    });

    btOk.setOnClickListener(this);
    btCancel.setOnClickListener(this);

    return dialogView;
  }

  @Override
  public void onClick(View v) {
    // Example: with the last accepted tap at 2000 ms, a tap at 2999 is ignored (999 < 1000), while
    // one at 3000 passes and becomes the new mark.
    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
      return;
    }
    mLastClickTime = SystemClock.elapsedRealtime();
    int i = v.getId();
    if (i == R.id.btOk) {
      submitDialog();

    } else if (i == R.id.btCancel) {
      dismiss();
    }
  }

  public void submitDialog() {
    if (!TextUtils.isEmpty(etSubmit.getText().toString())) {
      if (mListener != null) {
        mListener.onTitle(etSubmit.getText().toString());
        // dismiss sits inside the listener check, so text entered with no listener leaves the
        // dialog open.
        dismiss();
      }
    } else {
      Toast.makeText(getContext(), R.string.msg_put_title, Toast.LENGTH_SHORT).show();
    }
  }


  public interface OnTitleWriteListener {
    void onTitle(String value);
  }

}
