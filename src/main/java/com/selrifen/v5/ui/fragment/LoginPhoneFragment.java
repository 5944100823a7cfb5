/*
 * Checks that the entered phone number, once trimmed, is digits only. On success it swaps this
 * screen in the activity container for the next registration step, which receives that number. The
 * close button finishes the whole activity.
 */
package com.selrifen.v5.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.selrifen.v5.R;
import butterknife.ButterKnife;
import com.selrifen.v5.ui.BaseFragment;

/**
 * First step of the phone registration: asks the phone number, then hands it to
 * LoginPhoneRegisterFragment in the same container.
 */
public class LoginPhoneFragment extends BaseFragment implements View.OnClickListener {

    private EditText editPhone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParent = inflater.inflate(R.layout.com_gamota_fragment_login_phone, container, false);
        // editPhone is kept because onClick reads it later; the two buttons only need their
        // listeners.
        editPhone = ButterKnife.findById(mParent, R.id.com_gamota_edit_phone);
        Button btnSubmit = ButterKnife.findById(mParent, R.id.com_gamota_button_submit);
        ImageButton btnClose = ButterKnife.findById(mParent, R.id.com_gamota_btnClose);
        btnSubmit.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        return mParent;
    }

    @Override
    public void initVariables() {

    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.com_gamota_btnClose) {
            // This closes the whole BaseActivity, not just this step.
            getActivity().finish();
        } else if (view.getId() == R.id.com_gamota_button_submit) {
            // trim drops only surrounding spaces; "0912 345" still fails the check because of its
            // inner space, "+84…" fails because of the plus, and an empty field fails because the
            // pattern needs at least one digit.
            String phone = editPhone.getText().toString().trim();
            if (!phone.matches("[0-9]+")) {
                editPhone.requestFocus();
                editPhone.setError(mContext.getString(R.string.com_gamota_phone_invalid));
                return;
            }
            // This replaces the screen without adding to the back stack, so Back on the next step
            // leaves the activity instead of returning here.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.com_gamota_container, LoginPhoneRegisterFragment.NewInstance(phone))
                    .commit();
        }
    }
}
