/*
 * Changes the signed-in user's password. Saripaar checks the three fields when submit is pressed;
 * on success the new and confirmed values are sent to the server. After a successful reply the
 * user is logged out and the screen closes.
 */
package com.fenbenor.easysim;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import carbon.widget.Button;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.ConfirmPassword;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.fenbenor.easysim.databaseModels.User;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChangePassword extends BaseActivity implements Validator.ValidationListener {

	@ConfirmPassword
	@NotEmpty
	@Bind(R.id.etCPass)
	MaterialEditText etCPass;

	@NotEmpty
	@Bind(R.id.etNPass)
	@Password(min = 8)
	MaterialEditText etNPass;

	@NotEmpty
	@Bind(R.id.etOPass)
	MaterialEditText etOPass;

	@Bind(R.id.btnSubmit)
	Button btnSubmit;

	Validator validator;

	String oldPassword;
	String newPassword;
	String confirmPassword;

	List<User> userList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		session = new AppHelper(getApplicationContext());
		session.applyLanguage(getBaseContext());
		setContentView(R.layout.change_password);

		initDrawer();

		ButterKnife.bind(this);
		validator = new Validator(this);
		validator.setValidationListener(this);

		userList = User.getAllUsers();
	}

	@OnClick(R.id.btnSubmit)
	public void submitData() {

		// validate(true) runs the checks asynchronously; the outcome arrives in
		// onValidationSucceeded or onValidationFailed.
		validator.validate(true);
	}

	@Override
	public void onValidationSucceeded() {

		oldPassword = etOPass.getText().toString();
		newPassword = etNPass.getText().toString();
		confirmPassword = etCPass.getText().toString();


		// Without a network, no request is made and only the error is shown.
		if (session.isNetworkAvailable()) {
			changePassword();
		} else {
			session.showNetworkError(getApplicationContext());
		}

	}

	@Override
	public void onValidationFailed(List<ValidationError> errors) {

		// Each failed rule is shown inline on its MaterialEditText; errors on any other view fall
		// back to a long toast.
		for (ValidationError error : errors) {
			View view = error.getView();
			String message = error.getCollatedErrorMessage(this);
			// Display error messages
			if (view instanceof MaterialEditText) {
				((MaterialEditText) view).setError(message);
			} else {
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
		}
	}


	public void changePassword() {
		final MaterialDialog progressDialog =
			new MaterialDialog
				.Builder(this)
				.title(R.string.changing_password)
				.content(R.string.please_wait)
				.progress(true, 0).show();

		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);


		final String auth = "Token " + preferences.getString("TOKEN", "");
		final int dealerID = Integer.parseInt(preferences.getString("DEALERID", ""));

		AppHelper.logDebug("DealerForm", dealerID + "");


		session.initApi(getResources().getString(R.string.base_url));

		// Only the new and confirmed passwords are sent, along with the auth header.
		session.api.changePassword(auth, newPassword, confirmPassword, new Callback<Object>() {
			@Override
			public void success(Object object, Response response) {
				progressDialog.dismiss();

				new MaterialDialog.Builder(ChangePassword.this)
					.title(R.string.success)
					.content(R.string.submit_success)
					.positiveText(R.string.button_ok)
					.onPositive(new MaterialDialog.SingleButtonCallback() {
						@Override
						public void onClick(MaterialDialog dialog, DialogAction which) {

							// logout the application
							dialog.dismiss();
							// logout is called before finish, so the screen closes after the
							// session has ended.
							session.logout();
							finish();
						}
					})
					.show();
			}

			@Override
			public void failure(RetrofitError error) {
				// On failure the progress dialog closes and no message is shown.
				progressDialog.dismiss();
			}
		});

	}

}
