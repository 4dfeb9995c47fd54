/*
 * A dialog fragment that asks for one line of text and passes it to a registered listener.
 * onCreateView removes the title and inflates the layout. Once the field is attached, it focuses
 * the field and opens the keyboard. Both buttons go through onClick, which ignores taps that come
 * within a second of the last accepted one. OK sends non-empty text to submitMyName, which calls
 * the listener if one is set and then always dismisses. Empty text only shows a toast.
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

public class MyNameSubmitDialog extends DialogFragment implements View.OnClickListener {


    OnSubmitCompleteListener mListener;
    Dialog dialog;
    /**
     * Time of the last accepted tap on the elapsed-realtime clock. Starting at 0 lets the first
     * tap pass once that clock reads 1000 ms or more.
     */
    private long mLastClickTime = 0;
    EditText etSubmit;

    public void setOnSubmitCompleteListener(OnSubmitCompleteListener listener) {
        this.mListener = listener;
    }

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
            dialog.setCancelable(true);
        }
        // Inflate the layout for this fragment
        View myNameSubmitDialogView = inflater.inflate(R.layout.dialog_myname_submit, container, false);

        etSubmit = myNameSubmitDialogView.findViewById(R.id.etSubmit);
        Button btOk = myNameSubmitDialogView.findViewById(R.id.btOk);
        Button btCancel = myNameSubmitDialogView.findViewById(R.id.btCancel);


        // Posting runs this after the view is attached to a window, so the field can take focus
        // and the input method has a view to open for.
        etSubmit.post(() -> {
            etSubmit.setFocusableInTouchMode(true);
            etSubmit.requestFocus();

            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(etSubmit, 0);
        });

        btOk.setOnClickListener(this);
        btCancel.setOnClickListener(this);

        return myNameSubmitDialogView;
    }

    @Override
    public void onClick(View v) {
        // Example: taps at 5000 ms and 5600 ms are 600 ms apart, under 1000, so the second is
        // ignored and mLastClickTime stays 5000.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        int i = v.getId();
        if (i == R.id.btCancel) {
            dismiss();

        } else if (i == R.id.btOk) {
            // Only null or zero-length text is rejected; text made only of spaces is passed on as
            // it is.
            if (!TextUtils.isEmpty(etSubmit.getText().toString())) {
                submitMyName();
            } else {
                Toast.makeText(getContext(), R.string.write_descript_submit, Toast.LENGTH_SHORT).show();

            }

        }

    }

    public void submitMyName() {
        // With no listener the text is dropped, but the dialog still closes.
        if (mListener != null) {
            mListener.onComplete(etSubmit.getText().toString());
        }
        dismiss();
    }


    public interface OnSubmitCompleteListener {
        void onComplete(String name);
    }

}
