/*
 * Login screen that signs a user in with a username and password, Facebook or Twitter, and offers
 * sign-up and password-reset entry points. Every route ends in the Login task, which sends the
 * credentials or social id together with the stored registration id to IRoidWebHelper. The task
 * then either saves the user's data and opens ActMain, or, on error code 1001, opens FragSignUp
 * pre-filled from the profile fields this fragment collected. The flag IS_THERE_ANY_ONGOING_RQUEST
 * is shared by the login and password-reset tasks, but only the password login checks it before
 * starting a request.
 */
package com.torderex.events.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.torderex.events.ActLogin;
import com.torderex.events.ActMain;
import com.torderex.events.R;
import com.torderex.events.customviews.ButtonNormal;
import com.torderex.events.customviews.EditTextNormal;
import com.torderex.events.customviews.IRoidLoader;
import com.torderex.events.customviews.TextViewNormal;
import com.torderex.events.helper.IRoidAppHelper;
import com.torderex.events.helper.IRoidWebHelper;
import com.torderex.events.helper.LocalStorage;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import org.brickred.socialauth.Profile;
import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;
import org.json.JSONObject;

public class FragLogin extends Fragment implements View.OnClickListener, DialogListener {
    /**
     * Host activity, set in onAttach; every dialog, toast, local-storage read and fragment
     * transaction goes through it.
     */
    private ActLogin root;
    private Dialog forgetDialog;
    private EditTextNormal txtusername, txtpassword;
    private ButtonNormal btnLogin;
    private LinearLayout btnFB, btnTwitter;
    private TextViewNormal btnRegister, btnForgotpass;
    /**
     * Set true in onPreExecute of both tasks and false in their onPostExecute, so a pending
     * password reset also blocks a password login.
     */
    private boolean IS_THERE_ANY_ONGOING_RQUEST = false;
    private SocialAuthAdapter adapter;

    /**
     * Account type sent to the server and forwarded to sign-up; it is set by the button that
     * started the flow.
     */
    private String account_type = "normal";
    /**
     * Profile fields filled by the Facebook or Twitter callbacks and read later by
     * Login.onPostExecute when the server asks for sign-up.
     */
    private String socialid = "";
    private String email = "";
    private String name = "";
    private String photo = "";
    private String username = "";
    private String birthdate = "";
    /**
     * Defaults to "male" and keeps that value when Facebook returns no gender.
     */
    private String gender="male";

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_login, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Views are looked up here rather than in onCreateView, which relies on getView() being
        // non-null once onCreateView has returned; each restart rebinds the same listeners.
        findViews();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if this fragment is attached to any activity other
        // than ActLogin.
        root = (ActLogin) activity;
        // Passing this makes the fragment the DialogListener, so Twitter authorization results
        // arrive in onComplete, onError, onCancel and onBack below.
        adapter = new SocialAuthAdapter(this);
    }

    private void findViews() {
        txtusername = (EditTextNormal) getView().findViewById(R.id.txtusername);
        txtpassword = (EditTextNormal) getView().findViewById(R.id.txtpassword);
        btnLogin = (ButtonNormal) getView().findViewById(R.id.btnLogin);
        btnFB = (LinearLayout) getView().findViewById(R.id.btnFB);
        btnTwitter = (LinearLayout) getView().findViewById(R.id.btnTwitter);
        btnRegister = (TextViewNormal) getView().findViewById(R.id.btnRegister);
        btnForgotpass = (TextViewNormal) getView().findViewById(R.id.btnForgotpass);

        btnLogin.setOnClickListener(this);
        btnForgotpass.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnTwitter.setOnClickListener(this);
        btnFB.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch checks connectivity first; when offline it shows the R.string.internet
        // crouton and does nothing else.
        if (v == this.btnFB) {
            if (!IRoidAppHelper.isNetworkAvailable(root)) {
                IRoidAppHelper.Crouton(root, R.string.internet);
                return;
            } else {
                // account_type must be set before the flow starts because Login and the sign-up
                // bundle read it when the server replies.
                account_type = "facebook";
                SignInWithFacebook();
            }
        } else if (v == this.btnTwitter) {
            if (!IRoidAppHelper.isNetworkAvailable(root)) {
                IRoidAppHelper.Crouton(root, R.string.internet);
                return;
            } else {
                account_type = "twitter";
                adapter.authorize(root, SocialAuthAdapter.Provider.TWITTER);
                // Disabled so authorization cannot be started twice; each of the four
                // DialogListener callbacks enables it again.
                btnTwitter.setEnabled(false);
            }
        } else if (v == this.btnRegister) {
            if (!IRoidAppHelper.isNetworkAvailable(root)) {
                IRoidAppHelper.Crouton(root, R.string.internet);
                return;
            } else {
                account_type = "normal";
                // Clearing socialid means a plain sign-up never carries an id left over from an
                // earlier social attempt.
                socialid = "";
                FragSignUp frag = new FragSignUp();
                Bundle bundle = new Bundle();
                bundle.putString("account_type", account_type);
                bundle.putString("socialid", socialid);
                frag.setArguments(bundle);
                FragmentTransaction ft = root.getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                // Adding to the back stack lets Back return from sign-up to this screen, and the
                // slide animations are then played in reverse.
                ft.addToBackStack(FragSignUp.class.getName());
                ft.replace(R.id.fragContainer, frag, FragSignUp.class.getName());
                ft.commit();
            }
        } else if (v == this.btnLogin) {
            if (!IRoidAppHelper.isNetworkAvailable(root)) {
                IRoidAppHelper.Crouton(root, R.string.internet);
                return;
            } else {
                ValidateLogin();
            }
        } else if (v == this.btnForgotpass) {
            if (!IRoidAppHelper.isNetworkAvailable(root)) {
                IRoidAppHelper.Crouton(root, R.string.internet);
                return;
            } else {
                ShowForgotDialog();
            }
        }
    }

    private void ValidateLogin() {
        String username = txtusername.getText().toString().trim();
        String password = txtpassword.getText().toString().trim();
        // Both fields are checked separately so each empty field gets its own marker and flash,
        // and a filled field has its error cleared.
        if (username.equals("") || password.equals("")) {
            if (username.equals("")) {
                txtusername.setError(" * ");
                YoYo.with(Techniques.Flash).duration(500).playOn(this.txtusername);
            } else {
                txtusername.setError(null);
            }
            if (password.equals("")) {
                txtpassword.setError(" * ");
                YoYo.with(Techniques.Flash).duration(500).playOn(this.txtpassword);
            } else {
                txtpassword.setError(null);
            }
            return;
        } else {
            if (!IS_THERE_ANY_ONGOING_RQUEST) {
                // The trimmed password is sent as its MD5 hash; the social id is empty and the
                // type is "normal". A second tap while a request is pending is ignored.
                new Login().execute(username, IRoidAppHelper.md5(password), "", root.getLocalStorage().GetItem(LocalStorage.REG_ID), "normal");
            }
        }
    }

    /**
     * Opens a Facebook session asking for the email permission, fetches the user's profile and
     * then logs in with the Facebook id.
     */
    private void SignInWithFacebook() {
        List<String> permissions = new ArrayList<>();
        permissions.add("email");
        // The loader is created once and shared by the session callback and the profile request,
        // so either can dismiss it.
        final IRoidLoader iRoidLoader = new IRoidLoader(root);
        if (!iRoidLoader.isShowing())
            iRoidLoader.show();
        Session.openActiveSession(root, true, permissions, new Session.StatusCallback() {
            @Override
            public void call(Session session, SessionState state, Exception exception) {
                // The status callback can run more than once as the session changes state; only an
                // opened session leads to the profile request, any other state just hides the
                // loader.
                if (session.isOpened()) {
                    // Shown again because an earlier callback in a non-open state may already have
                    // dismissed it.
                    if (!iRoidLoader.isShowing())
                        iRoidLoader.show();
                    Request.newMeRequest(session, new Request.GraphUserCallback() {
                        @Override
                        public void onCompleted(GraphUser user, Response response) {
                            if (iRoidLoader.isShowing()) {
                                iRoidLoader.dismiss();
                            }
                            // When the profile request returns no user, only the loader is
                            // dismissed and no login is attempted.
                            if (user != null) {
                                // Email and gender are read in separate try blocks, so a missing
                                // email still lets the gender be read and the login go ahead.
                                try {
                                    email = user.getInnerJSONObject().getString("email");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    gender = user.getInnerJSONObject().getString("gender");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                socialid = user.getId();
                                username = user.getUsername();
                                name = user.getName();
                                // The picture address is built from the Facebook id and passed on
                                // to sign-up as the photo.
                                photo = "http://graph.facebook.com/" + socialid + "/picture?type=large";
                                new Login().execute("", "", socialid, root.getLocalStorage().GetItem(LocalStorage.REG_ID), account_type);
                            }
                        }
                    }).executeAsync();
                } else {
                    if (iRoidLoader.isShowing()) {
                        iRoidLoader.dismiss();
                    }
                }
            }
        });
    }

    @Override
    public void onError(SocialAuthError error) {
        // Re-enables the Twitter button that was disabled when authorization started, then reports
        // the failure.
        btnTwitter.setEnabled(true);
        IRoidAppHelper.Crouton(root, R.string.error);
    }

    @Override
    public void onComplete(Bundle values) {
        btnTwitter.setEnabled(true);
        // After Twitter authorization succeeds, the profile is fetched asynchronously and the
        // login request is sent from its callback.
        adapter.getUserProfileAsync(new SocialAuthListener<Profile>() {
            @Override
            public void onExecute(String provider, Profile profile) {
                socialid = profile.getValidatedId();
                email = profile.getEmail();
                username = profile.getDisplayName();
                name = profile.getFullName();
                photo = profile.getProfileImageURL();
                try {
                    // For a date of birth with day 5, month 3 and year 1990 this gives "5/3/1990",
                    // without zero padding; if reading the date throws, the exception is caught
                    // and birthdate keeps its earlier value.
                    birthdate = profile.getDob().getDay() + "/" + profile.getDob().getMonth() + "/" + profile.getDob().getYear();
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Replaces the "male" default with whatever value the profile returns.
                gender=profile.getGender();
                // A social login sends an empty username and password and identifies the user by
                // socialid plus account_type.
                new Login().execute("", "", socialid, root.getLocalStorage().GetItem(LocalStorage.REG_ID), account_type);
            }

            @Override
            public void onError(SocialAuthError e) {
                IRoidAppHelper.Crouton(root, R.string.error);
            }
        });
    }

    @Override
    public void onCancel() {
        btnTwitter.setEnabled(true);
    }

    @Override
    public void onBack() {
        btnTwitter.setEnabled(true);
    }

    /**
     * Runs the login request off the main thread; the five parameters are username, hashed
     * password, social id, registration id and account type, in that order.
     */
    private class Login extends AsyncTask<String, Void, String> {
        private IRoidLoader iRoidLoader;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            IS_THERE_ANY_ONGOING_RQUEST = true;
            iRoidLoader = new IRoidLoader(root);
            iRoidLoader.show();
            // Register is disabled while the request runs and enabled again in onPostExecute.
            btnRegister.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... params) {
            return new IRoidWebHelper().Login(params[0], params[1], params[2], params[3], params[4]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Flag and loader are reset before the result is examined, so every outcome below,
                // including a parse exception, leaves the screen usable.
                IS_THERE_ANY_ONGOING_RQUEST = false;
                if (iRoidLoader.isShowing()) {
                    iRoidLoader.dismiss();
                }
                btnRegister.setEnabled(true);
                // A null response is reported as a generic error crouton.
                if (result == null) {
                    IRoidAppHelper.Crouton(root, R.string.error);
                    return;
                }
                JSONObject jObj = new JSONObject(result);
                if (jObj.getString("flag").equals("true")) {
                    // Only the first element of "data" is read; its id, name, image and interests
                    // are saved to local storage before ActMain is opened.
                    JSONObject jObjData = jObj.getJSONArray("data").getJSONObject(0);
                    root.getLocalStorage().AddItem(LocalStorage.USERID, jObjData.getString("id"));
                    root.getLocalStorage().AddItem(LocalStorage.USERNAME, jObjData.getString("name"));
                    root.getLocalStorage().AddItem(LocalStorage.USERIMAGE, jObjData.getString("image"));
                    root.getLocalStorage().AddItem(LocalStorage.INTERESTS, jObjData.getString("interests"));
                    Intent act = new Intent(root, ActMain.class);
                    // Finishing ActLogin before starting ActMain means Back from the main screen
                    // does not return to the login screen.
                    root.finish();
                    root.startActivity(act);
                    root.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                } else {
                    // GetJsonValue is used here rather than getString, so a reply without
                    // error_code is not turned into an exception at this point.
                    if (IRoidAppHelper.GetJsonValue(jObj, "error_code").equals("1001")) {
                        // Error 1001: continue to sign-up with the profile data collected so far
                        FragSignUp frag = new FragSignUp();
                        Bundle bundle = new Bundle();
                        bundle.putString("account_type", account_type);
                        bundle.putString("socialid", socialid);
                        bundle.putString("email", email);
                        bundle.putString("username", username);
                        bundle.putString("name", name);
                        bundle.putString("photo", photo);
                        bundle.putString("birthdate", birthdate);
                        bundle.putString("gender", gender);
                        frag.setArguments(bundle);
                        FragmentTransaction ft = root.getSupportFragmentManager().beginTransaction();
                        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_right);
                        ft.addToBackStack(FragSignUp.class.getName());
                        ft.replace(R.id.fragContainer, frag, FragSignUp.class.getName());
                        ft.commit();
                    } else {
                        // Any other failure shows the server's "msg" text; a reply missing "msg"
                        // throws and lands in the catch below.
                        IRoidAppHelper.ShowSweetDialog(root, SweetAlertDialog.ERROR_TYPE, "Oops", jObj.getString("msg"), true, null, null);
                    }
                }
            } catch (Exception e) {
                // Covers malformed JSON, missing keys and an empty "data" array alike.
                IRoidAppHelper.Crouton(root, R.string.error);
            }
        }
    }

    /**
     * Sends the email typed in the reset dialog to the server and reports the outcome, closing the
     * dialog only on success.
     */
    private class ForgotPassword extends AsyncTask<String, Void, String> {
        private IRoidLoader iRoidLoader;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            iRoidLoader = new IRoidLoader(root);
            iRoidLoader.show();
            IS_THERE_ANY_ONGOING_RQUEST = true;
        }

        @Override
        protected String doInBackground(String... params) {
            return new IRoidWebHelper().ForgotPassword(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Left or recreated while the request ran: this instance has no screen to report to.
            if (!isAdded())
                return;
            // Logs the raw response, which is "null" when the request returned nothing.
            Log.e(getString(R.string.app_name), String.valueOf(result));
            super.onPostExecute(result);
            IS_THERE_ANY_ONGOING_RQUEST = false;
            if (iRoidLoader.isShowing()) {
                iRoidLoader.dismiss();
            }
            // A null response shows no message; only the loader is hidden and the dialog stays
            // open.
            if (result != null) {
                try {
                    JSONObject jObj = new JSONObject(result);
                    if (jObj.getString("flag").equals("true")) {
                        // forgetDialog is the instance created by ShowForgotDialog, which always
                        // runs before this task can start.
                        if (forgetDialog.isShowing()) {
                            forgetDialog.dismiss();
                        }
                        IRoidAppHelper.ShowSweetDialog(root, SweetAlertDialog.SUCCESS_TYPE, getString(R.string.success), jObj.getString("msg"), true, null, null);
                    } else {
                        // On failure the dialog is left open so the user can correct the address
                        // and try again.
                        IRoidAppHelper.ShowSweetDialog(root, SweetAlertDialog.ERROR_TYPE, "Oops", jObj.getString("msg"), true, null, null);
                    }
                } catch (Exception e) {
                    IRoidAppHelper.Crouton(root, R.string.error);
                }
            }
        }
    }

    /**
     * Builds a new reset dialog on every call, with the email field pre-filled from the address
     * stored under LocalStorage.EMAIL.
     */
    private void ShowForgotDialog() {
        forgetDialog = new Dialog(root);
        // requestFeature has to be called before setContentView, otherwise Android throws when the
        // feature is requested after content has been added.
        forgetDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(root).inflate(R.layout.pop_forgot_password, null);
        final EditTextNormal txtEmail = (EditTextNormal) view.findViewById(R.id.txtEmail);
        txtEmail.setText(root.getLocalStorage().GetItem(LocalStorage.EMAIL));
        view.findViewById(R.id.btnReset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty address is flagged and flashed, and no request is made; otherwise the
                // trimmed address is sent.
                if (txtEmail.getText().toString().trim().equals("")) {
                    txtEmail.setError(" * ");
                    YoYo.with(Techniques.Flash).duration(500).playOn(txtEmail);
                    return;
                } else {
                    txtEmail.setError(null);
                    new ForgotPassword().execute(txtEmail.getText().toString().trim());
                }
            }
        });
        forgetDialog.setContentView(view);
        // A transparent window background lets the layout's own background show, and the layout
        // call stretches the dialog to the full screen width.
        forgetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        forgetDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        forgetDialog.show();
    }
}
