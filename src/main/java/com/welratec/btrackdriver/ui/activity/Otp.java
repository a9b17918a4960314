/*
 * Runs the second login step for a driver. It shows either a password field or four one-digit code
 * boxes, depending on the stored "isPassword" flag, and sends the entered value with device and
 * session details to the server. On success it records login state and opens Main once DeviceAdmin
 * is an active device administrator, asking the system for that right otherwise. The code boxes
 * pass focus from first to fourth, and filling the fourth triggers validation and the request by
 * itself. A resend button is enabled when the countdown ends; it reissues the registration call,
 * which refreshes the stored driver fields and restarts the timer.
 */
package com.welratec.btrackdriver.ui.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.welratec.btrackdriver.R;
import com.welratec.btrackdriver.extra.Constants;
import com.welratec.btrackdriver.extra.LocalHelper;
import com.welratec.btrackdriver.extra.SessionConstant;
import com.welratec.btrackdriver.extra.VTSApplication;
import com.welratec.btrackdriver.extra.utility.Utility;
import com.welratec.btrackdriver.model.LoginItem;
import com.welratec.btrackdriver.receiver.DeviceAdmin;
import com.welratec.btrackdriver.remote.ApiResponse;
import com.welratec.btrackdriver.widget.BaseActivity;
import com.welratec.btrackdriver.widget.ShowHidePasswordEditText;

import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class Otp extends BaseActivity {

	@BindView(R.id.img_back)
	ImageView imgBack;
	@BindView(R.id.otp_group)
	Group otpGroup;

	@BindView(R.id.otp_1)
	EditText otp1;
	@BindView(R.id.otp_2)
	EditText otp2;
	@BindView(R.id.otp_3)
	EditText otp3;
	@BindView(R.id.otp_4)
	EditText otp4;
	@BindView(R.id.btn_send_otp)
	Button btnSendOtp;


	@BindView(R.id.btn_verify)
	Button btnVerify;

	@BindView(R.id.txt_did)
	TextView tvTimer;

	@BindView(R.id.txtSchool_otp_id)
	TextView txtSchoolOtpId;

	private String otp = "";
	private String mobileNo = "";
	/**
	 * Holds the four digits joined in the fourth box's afterTextChanged. It is sent as the code
	 * argument only when the screen is not in password mode.
	 */
	private String sOtp = "";
	/**
	 * Starts as "en". In the FAIL branch the server's lngCode replaces it, and any value other
	 * than "en" makes the toast prefer the server's localized message when the phone supports that
	 * language.
	 */
	private String sUserLanguageCode = "en";

	/**
	 * Matches one to four decimal digits, such as "7" or "4072", but neither an empty string nor
	 * five digits.
	 */
	public static final String OTP_REGEX = "[0-9]{1,4}";
	private DevicePolicyManager mDPM;
	private ComponentName mAdminName;
	/**
	 * Pairs the device-admin request made in adminPermission with its result in onActivityResult.
	 */
	private static final int REQUEST_CODE = 0;
	/**
	 * One minute in milliseconds, passed to startTimer when the code boxes first appear and after
	 * each successful resend.
	 */
	private static int time = 60000;
	/**
	 * Static, so it belongs to the class rather than to one screen instance. onFinish clears it
	 * and onDestroy cancels it if it is still running.
	 */
	private static CountDownTimer countDownTimer;
	/**
	 * Holds the subscription of whichever request subscribed most recently, because each
	 * onSubscribe overwrites it. onDestroy disposes it so late responses do not touch a destroyed
	 * screen.
	 */
	private Disposable disposable;

	@BindView(R.id.iv_logo)
	ImageView ivLogo;

	@BindView(R.id.password_group)
	Group passwordGroup;

	@BindView(R.id.edt_password)
	ShowHidePasswordEditText edtPassword;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.MyOtpActivityStyle);
		setContentView(R.layout.activity_otp);
		ButterKnife.bind(this);
		// Used trimmed as the mobile argument of the verification request in sendOtp.
		mobileNo = getHelper().getString("mobileno");
		mDPM = (DevicePolicyManager)
				getSystemService(Context.DEVICE_POLICY_SERVICE);
		// Identifies the DeviceAdmin receiver for every isAdminActive check that decides whether
		// the driver may reach Main.
		mAdminName = new ComponentName(this, DeviceAdmin.class);

		// Clears every notification this app has posted before the login step continues.
		NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (nMgr != null) {
			nMgr.cancelAll();
		}

		if (getHelper().getBoolean("isPassword")) {
			passwordGroup.setVisibility(View.VISIBLE);
			otpGroup.setVisibility(View.GONE);
			txtSchoolOtpId.setText(getString(R.string.txt_enter_password));
			ivLogo.setImageResource(R.drawable.ic_password);
			btnVerify.setText(getString(R.string.login));
			// setOnClickListener replaces the click handler that ButterKnife bound to
			// onViewClicked. In password mode the verify button therefore checks the password
			// instead of demanding the four hidden code boxes.
			btnVerify.setOnClickListener(v -> {
				if (edtPassword.getText().length() > 0) {
					if (isInternetAvailable()) {
						sendOtpToServer();
					} else {
						openSettingDialog();
					}
				} else {
					makeToast(getString(R.string.enter_password));
				}


			});
		} else {
			passwordGroup.setVisibility(View.GONE);
			otpGroup.setVisibility(View.VISIBLE);
			txtSchoolOtpId.setText(getString(R.string.txt_enter_otp));
			ivLogo.setImageResource(R.drawable.ic_message);
			btnVerify.setText(getString(R.string.verify_now));
			// The countdown only runs in code mode, and the resend button is enabled when it
			// finishes.
			startTimer(time);
			// Each box's onTextChanged picks the bold face when the box holds text and the regular
			// face when it is empty. Emptying a box clears and disables every later box, so the
			// code is re-entered in order.
			otp1.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (otp1.getText().toString().trim().equalsIgnoreCase("")) {
						otp1.setTypeface(Typeface
								.createFromAsset(getAssets(), "fonts/josefinsans_regular.ttf"));
					} else {
						otp1.setTypeface(Typeface
								.createFromAsset(getAssets(), "fonts/josefinsans_regular.ttf"), Typeface.BOLD);
					}
					if (otp1.getText().toString().trim().length() == 0) {
						otp2.setText("");
						otp3.setText("");
						otp4.setText("");
						otp3.setEnabled(false);
						otp4.setEnabled(false);
						otp2.setEnabled(false);
						otp1.requestFocus();
						otp1.setEnabled(true);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// A typed digit unlocks the next box and moves focus to it.
					if (otp1.getText().toString().trim().length() > 0 && !otp1.getText().toString().trim().equalsIgnoreCase("")) {
						otp2.setEnabled(true);
						otp2.requestFocus();
					}
				}
			});
			otp2.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (otp2.getText().toString().trim().equalsIgnoreCase("")) {
						otp2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/josefinsans_regular.ttf"));
					} else {
						otp2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/josefinsans_regular.ttf"), Typeface.BOLD);
					}
					if (otp2.getText().toString().trim().length() == 0) {
						otp3.setText("");
						otp4.setText("");
						otp3.setEnabled(false);
						otp4.setEnabled(false);
						otp2.requestFocus();
						otp2.setEnabled(true);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (otp2.getText().toString().trim().length() > 0) {
						otp3.setEnabled(true);
						otp3.requestFocus();
					} else if (otp2.getText().toString().trim().equalsIgnoreCase("")) {
						otp1.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.showSoftInput(otp1, InputMethodManager.SHOW_IMPLICIT);
						}
					}
				}
			});
			otp3.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (otp3.getText().toString().trim().equalsIgnoreCase("")) {
						otp3.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/josefinsans_regular.ttf"));
					} else {
						otp3.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/josefinsans_regular.ttf"), Typeface.BOLD);
					}
					if (otp3.getText().toString().trim().length() == 0) {
						otp4.setText("");
						otp4.setEnabled(false);
						otp3.requestFocus();
						otp3.setEnabled(true);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (otp3.getText().toString().trim().length() > 0) {
						otp4.setEnabled(true);
						otp4.requestFocus();
					} else if (otp3.getText().toString().trim().equalsIgnoreCase("")) {
						otp2.requestFocus();
					}
				}
			});
			otp4.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (otp4.getText().toString().trim().equalsIgnoreCase("")) {
						otp4.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/josefinsans_regular.ttf"));
					} else {
						otp4.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/josefinsans_regular.ttf"), Typeface.BOLD);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					if (otp4.getText().toString().trim().length() > 0) {
						// For boxes holding 4, 0, 7 and 2 this yields "4072". The keyboard is then
						// hidden and otpValidation sends the request without a button press.
						sOtp = otp1.getText().toString().trim() + otp2.getText().toString().trim() + otp3.getText().toString().trim() + otp4.getText().toString().trim();
						Utility.hideKeyboard(Otp.this, otp4);
						otpValidation();
					} else if (otp4.getText().toString().trim().equalsIgnoreCase("")) {
						otp3.requestFocus();
					}
				}
			});
		}

	}


	/**
	 * The back arrow logs out and returns to Login with a slide animation. The verify case is only
	 * reached in code mode, since password mode replaces the button's listener.
	 */
	@OnClick({R.id.img_back, R.id.btn_verify})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.img_back:
				logout();
				openNewActivity(Login.class);
				overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
				finish();
				break;
			case R.id.btn_verify:
				otpValidation();
				break;
		}
	}

	/**
	 * Leads to doLoginFromUserTap, which first fetches a push token and then calls sendOtp.
	 */
	public void sendOtpToServer() {
		if (isInternetAvailable())
			doLoginFromUserTap();
		else
			openSettingDialog();
	}

	/**
	 * Cancels the countdown and the latest request. If the login screen was visited but login
	 * never completed, LOGINVISITED is reset to false.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		if (disposable != null) {
			disposable.dispose();
		}
		if (getHelper().getBoolean(SessionConstant.LOGINVISITED) && !getHelper().getBoolean(SessionConstant.ISLOGIN)) {
			getHelper().putBoolean(SessionConstant.LOGINVISITED, false);
		}
	}

	/**
	 * Exactly one of the code and typed-password arguments is non-null, chosen by the stored
	 * isPassword flag. The FCM key is read from storage, where doLoginFromUserTap wrote it just
	 * before this call. The request runs on a new thread and results are observed on the main
	 * thread, so the UI is updated from the main thread.
	 */
	private void sendOtp() {
		showProgressDialog(true);
		getRemote().sendVerification("doDriverLogin", getHelper().getInt("driverid"), mobileNo.trim(), getHelper().getString(SessionConstant.IMEINO),
				getHelper().getString("password"), (getHelper().getBoolean("isPassword")) ? null : sOtp, getHelper().getBoolean("isPassword") ? edtPassword.getText().toString() : null,
				getHelper().getString(SessionConstant.FCMKEY), "android", Constants.PROJECT_ID, "com.myschoolbusdriver.myschoolbusdriver",
				"2.3", Constants.TYPE, Utility.getPhoneBrandName(),
				Utility.getPhoneModel(), Utility.getOsVersion(), Utility.getAppVersion(), getHelper().getInt("vehicleId"), false,
				getHelper().getInt("schoolId"), false)
				.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ApiResponse<ArrayList<JsonObject>>>() {
			@Override
			public void onComplete() {

			}

			@Override
			public void onSubscribe(Disposable d) {
				disposable = d;
			}

			@Override
			public void onNext(ApiResponse<ArrayList<JsonObject>> response) {
				try {
					showProgressDialog(false);
					if (response != null) {
						// Switching on a null result string throws a NullPointerException. The
						// outer catch handles it by hiding the progress dialog and showing
						// "error".
						switch (response.getResult()) {
							case "SUCCESS":
								if (response.lngCode != null) {
									sUserLanguageCode = response.lngCode;
									// the received code is overridden with a fixed one
									sUserLanguageCode = "gu";
								}
								// Stores and applies English as the app language in this branch.
								getHelper().putString("userLanguage", "en");
								new LocalHelper().setLocal(Otp.this, "en");

								// These flags mark the session as logged in, licensed and active
								// for later screens.
								getHelper().putBoolean(SessionConstant.ISLOGIN, true);
								getHelper().putBoolean("isLicence", true);
								getHelper().putBoolean("isDeviceActive", true);
								// The time zone is taken from the first data element only, and
								// only when that element has the field.
								if (response.getData() != null && !response.getData().isEmpty() && response.getData().get(0).has("USERTIMEZONE")) {
									getHelper().putString(SessionConstant.USERTIMEZONE, response.getData().get(0).get("USERTIMEZONE").getAsString());
									VTSApplication.getInstance().setUserTimeZone();
								}

								// Main opens only when admin rights are already active. Otherwise
								// adminPermission asks for them, and onActivityResult opens Main
								// once they are granted.
								if (mDPM.isAdminActive(mAdminName)) {
									openNewActivity(Main.class);
									finish();
								} else {
									adminPermission();
								}
								break;
							// Falls back to a generic text when the server message is null or
							// empty.
							case "FAIL":
								try {
									String failMessage = response.message;
									String message = "Oops!Something wrong with server.";
									if (failMessage != null && !failMessage.equalsIgnoreCase("")) {
										message = failMessage;
									}
									if (response.lngCode != null) {
										sUserLanguageCode = response.lngCode;
									}
									if (!sUserLanguageCode.equals("en")) {
										if (Utility.isLanguageAvailableInMobile(sUserLanguageCode)) {
											makeLongToast(response.lngMessage != null ? response.lngMessage : message);
										} else {
											makeLongToast(message);
										}
									} else {
										makeLongToast(message);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							// Shows a dialog that cannot be dismissed. Its button opens the store
							// listing, falls back to the web page when no app handles the market
							// scheme, then closes this screen.
							case "UPDATE":
								try {
									AlertDialog.Builder builder = new AlertDialog.Builder(Otp.this);
									builder.setCancelable(false);
									builder.setTitle(response.title);
									builder.setMessage(response.getMessage());
									builder.setPositiveButton(response.updateBtnText, (dialog, which) -> {
										try {
											startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.myschoolbusdriver.myschoolbusdriver")));
										} catch (ActivityNotFoundException e) {
											startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.myschoolbusdriver.myschoolbusdriver")));
										}
										finish();
									});
									builder.create().show();
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							// Shows a dialog that cannot be dismissed, whose only button closes
							// this screen.
							case "BLOCK":
								try {
									AlertDialog.Builder errorBuilder = new AlertDialog.Builder(Otp.this);
									errorBuilder.setCancelable(false);
									errorBuilder.setTitle(response.title);
									errorBuilder.setMessage(response.getMessage());
									errorBuilder.setPositiveButton(response.exitBtnText, (dialog, which) -> finish());
									errorBuilder.create().show();
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							// Any other result shows the server message, or the generic text when
							// that message is missing.
							default:
								String message = response.getMessage();
								if (message == null || message.equalsIgnoreCase("")) {
									message = "Oops!Something wrong with server.";
								}
								makeLongToast(message);
								break;
						}
					} else {
						makeToast("Oops!Something wrong with server.");
					}
				} catch (Exception e) {
					showProgressDialog(false);
					e.printStackTrace();
					makeToast("error");
				}
			}

			// Covers network or parsing failures reported by the request stream itself.
			@Override
			public void onError(Throwable e) {
				showProgressDialog(false);
				makeToast("Oops!Something wrong with server.");
			}
		});

	}

	/**
	 * Asks the system to activate DeviceAdmin and shows an explanation to the driver. The outcome
	 * comes back to onActivityResult under REQUEST_CODE. Nothing happens if admin rights are
	 * already active.
	 */
	public void adminPermission() {
		try {
			if (!mDPM.isAdminActive(mAdminName)) {
				try {
					Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
					intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mAdminName);
					intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
							"Click on Activate button to secure your application.");
					startActivityForResult(intent, REQUEST_CODE);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * On RESULT_OK, Main opens. On any other result the request is repeated while rights are still
	 * missing, so the driver cannot move past this screen without granting them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				openNewActivity(Main.class);
				finish();
			} else {
				if (!mDPM.isAdminActive(mAdminName)) {

					adminPermission();
				}
			}
		}
	}

	/**
	 * Checks the boxes in order and names the first missing digit. For example, with boxes one and
	 * two filled and three empty, only the third-digit toast appears and no request is sent.
	 */
	private void otpValidation() {
		if (otp1.getText().toString().trim().equalsIgnoreCase("")) {
			makeToast(getString(R.string.enter_first_verification_code));
		} else if (otp2.getText().toString().trim().equalsIgnoreCase("")) {
			makeToast(getString(R.string.enter_second_verification_code));
		} else if (otp3.getText().toString().trim().equalsIgnoreCase("")) {
			makeToast(getString(R.string.enter_third_verification_code));
		} else if (otp4.getText().toString().trim().equalsIgnoreCase("")) {
			makeToast(getString(R.string.enter_fourth_verification_code));
		} else {
			if (isInternetAvailable())
				sendOtpToServer();
			else
				openSettingDialog();
		}
	}

	/**
	 * Resending needs a connection and a non-empty stored BASE_URL. Without the URL the driver is
	 * told to contact support.
	 */
	@OnClick(R.id.btn_send_otp)
	public void onViewClicked() {
		if (isInternetAvailable()) {
			if (getHelper().getString(SessionConstant.BASE_URL) != null && !getHelper().getString(SessionConstant.BASE_URL).equals("")) {
				otpResend();
			} else {
				makeToast("Please Contact support team");
			}
		} else {
			openSettingDialog();
		}
	}

	private void otpResend() {
		doLogin(true);
	}

	/**
	 * Calls the registration action again. On success it saves the fields that sendOtp reads
	 * later, such as driver id, password, vehicle and school ids. The saved isPassword value does
	 * not change this screen's mode, which was fixed in onCreate.
	 */
	private void doLogin(boolean resend) {
		showProgressDialog(true);
		getRemote().doLogin("doDriverRegister", getHelper().getString("mobileno"), getHelper().getString(SessionConstant.IMEINO), Constants.PROJECT_ID)
				.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ApiResponse<LoginItem>>() {
			@Override
			public void onComplete() {

			}

			@Override
			public void onSubscribe(Disposable d) {
				disposable = d;
			}

			@Override
			public void onNext(ApiResponse<LoginItem> response) {

				try {
					showProgressDialog(false);
					if (response != null) {
						switch (response.getResult()) {
							case "SUCCESS":
								// With no data, nothing is stored, the boxes keep their text and
								// the timer is not restarted.
								if (response.getData() != null) {
									getHelper().putInt("driverid", response.getData().getDriverId());
									getHelper().putString("password", response.getData().getPassword());
									getHelper().putString("otp", response.getData().getOtp());
									getHelper().putInt("vehicleId", response.getData().getVehicleId());
									getHelper().putString("deviceImeiNo", response.getData().getDeviceImeiNo());
									getHelper().putInt("schoolId", response.getData().getSchoolId());
									getHelper().putBoolean("isPassword", response.getData().isPassword());

									// Resets the boxes to the state reached after emptying the
									// first box, ready for the new code.
									otp1.setText("");
									otp2.setText("");
									otp3.setText("");
									otp4.setText("");
									otp3.setEnabled(false);
									otp4.setEnabled(false);
									otp2.setEnabled(false);
									otp1.requestFocus();
									otp1.setEnabled(true);
									// Kept disabled until the restarted countdown's onFinish
									// enables it again.
									btnSendOtp.setEnabled(false);

									startTimer(time);
								}
								break;
							// A null message gives serverErrorToast, and an empty one gives the
							// generic text after logging it.
							case "FAIL":
								if (response.getMessage() != null) {
									String message = response.getMessage();
									if (message.equalsIgnoreCase("")) {
										message = "Oops!Something wrong with server.";
									}
									Log.e("fail", message);
									makeLongToast(message);
								} else {
									serverErrorToast();
								}
								break;
							default:
								String message = response.getMessage();
								if (message == null || message.equalsIgnoreCase("")) {
									message = "Oops!Something wrong with server.";
								}
								makeLongToast(message);
								break;
						}
					} else {
						makeToast("Oops!Something wrong with server.");
					}

				} catch (Exception e) {
					showProgressDialog(false);
					e.printStackTrace();
					makeToast("error");
				}
			}

			@Override
			public void onError(Throwable e) {
				showProgressDialog(false);
				makeToast("Oops!Something wrong with server.");
			}
		});
	}


	/**
	 * Fetches the push token on the io scheduler, off the main thread. The progress dialog shown
	 * here stays up until sendOtp's callbacks hide it, or until onError hides it if the token step
	 * fails.
	 */
	private void doLoginFromUserTap() {
		if (isInternetAvailable()) {
			if (getHelper().getString(SessionConstant.BASE_URL) != null && !getHelper().getString(SessionConstant.BASE_URL).equals("")) {
				showProgressDialog(true);
				Single.fromCallable(() -> getFcmToken(getHelper().getString(SessionConstant.FCMSENDERID))).subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<String>() {
					@Override
					public void onSubscribe(Disposable d) {
						disposable = d;
					}

					@Override
					public void onSuccess(String token) {
						// Must be stored before sendOtp, which reads FCMKEY back from storage.
						getHelper().putString(SessionConstant.FCMKEY, token);
						sendOtp();
					}

					@Override
					public void onError(Throwable e) {
						showProgressDialog(false);
						makeToast(getString(R.string.try_again));
					}
				});
			} else {
				makeToast("Please Contact support team.");
			}
		} else {
			openSettingDialog();
		}
	}

	/**
	 * An IOException yields an empty token, so onSuccess still runs and login continues with "". A
	 * null sender id makes trim throw inside the callable, which reaches onError and shows the
	 * try-again toast.
	 */
	private String getFcmToken(final String senderId) {
		String token;
		try {
			token = FirebaseInstanceId.getInstance().getToken(senderId.trim(), "FCM");
		} catch (IOException e) {
			token = "";
			e.printStackTrace();
		}
		return token;
	}


	/**
	 * Ticks every 1000 ms and shows the remaining time as minutes and seconds. At the start of a
	 * 60000 ms run, minutes are 1 and seconds are 60 minus 60, giving "01:00". After about 45300
	 * ms remain, the display reads "00:45".
	 */
	private void startTimer(int newTime) {

		countDownTimer = new CountDownTimer(newTime, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Whole hours are removed from the minutes and whole minutes from the seconds. For
				// 3725000 ms, minutes are 62 minus 60 = 2 and seconds are 3725 minus 3720 = 5,
				// giving "02:05".
				String text = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
						TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished))
						, TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
				tvTimer.setText(text);
				Log.e("timer==", text);

			}

			@Override
			public void onFinish() {
				tvTimer.setText("00:00");
				btnSendOtp.setEnabled(true);
				// Clearing the static field lets onDestroy skip cancelling a timer that has
				// already finished.
				countDownTimer = null;
			}
		}.start();
	}
}
