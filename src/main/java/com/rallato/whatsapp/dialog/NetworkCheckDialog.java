/*
 * A one-button dialog fragment whose OK tap closes both the dialog and the hosting activity. Taps
 * that come less than a second after the last accepted one are ignored.
 */
package com.rallato.whatsapp.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.rallato.whatsapp.R;

public class NetworkCheckDialog extends DialogFragment implements View.OnClickListener {

  Dialog dialog;
  private long mLastClickTime = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    dialog = getDialog();
    if (dialog != null) {
      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
      dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      // Back or an outside tap closes only the dialog. The activity stays open, because finish
      // runs only on the OK path.
      dialog.setCancelable(true);
    }
    // Inflate the layout for this fragment
    View networkCheckDialogView = inflater.inflate(R.layout.dialog_network_check, container, false);

    Button btOk = networkCheckDialogView.findViewById(R.id.bt_ok);

    btOk.setOnClickListener(this);


    return networkCheckDialogView;
  }

  @Override
  public void onClick(View v) {
    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
      return;
    }
    mLastClickTime = SystemClock.elapsedRealtime();
    int i = v.getId();
    if (i == R.id.bt_ok) { //확인
      dismiss();
      // dismiss only schedules the fragment's removal, so the fragment is still attached here and
      // getActivity still returns the host.
      getActivity().finish();

    }

  }
}
