/*
 * A sign-up form hosted by ActLogin collects profile fields, interests and a picture, then sends
 * them to the server. onStart loads the interest list through GetInterests, which adds one
 * checkbox per interest to loInterests with the interest id as its tag. findViews wires the clicks
 * and pre-fills fields from the fragment arguments; account types other than "normal" hide the
 * username and password rows. The picture comes either from a "photo" URL argument or from
 * camera/gallery through IRoidImageChooser, and both paths set IMAGE_PATH. ValidateForm checks
 * everything and starts Register, which on success stores the user in local storage and opens
 * ActMain.
 */
package com.torderex.events.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.torderex.events.ActLogin;
import com.torderex.events.ActMain;
import com.torderex.events.R;
import com.torderex.events.customviews.ButtonNormal;
import com.torderex.events.customviews.CheckBoxNormal;
import com.torderex.events.customviews.EditTextNormal;
import com.torderex.events.customviews.IRoidLoader;
import com.torderex.events.framework.Interests;
import com.torderex.events.helper.IRoidAppHelper;
import com.torderex.events.helper.IRoidWebHelper;
import com.torderex.events.helper.LocalStorage;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.IRoidImageChooser;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as the click listener for the four tappable views and as the chooser's listener, so
 * picker results come back through onImageChosen and onError here.
 */
public class FragSignUp extends Fragment implements View.OnClickListener,
		ImageChooserListener {

	/**
	 * txtSex keeps its choice in the view tag, "1" for male and "0" for female; ValidateForm reads
	 * that tag and treats "-1" as no choice made.
	 */
	private EditTextNormal txtname, txtemail, txtbirthdate, txtusername,
			txtpassword, txtconfirmpassword,txtSex;
	private ButtonNormal btnRegister;
	private LinearLayout loInterests;
	private ActLogin root;
	private ImageView img;
	private IRoidImageChooser chooser;
	/**
	 * Local file of the picture to upload. Null means no picture, and ValidateForm then refuses to
	 * register; it is set by the URL download or the chooser and cleared by onError.
	 */
	private String IMAGE_PATH;
    /**
     * Set to true in onPreExecute of both tasks and back to false in their onPostExecute; onStart
     * reads it so it does not start a second interest load while a request is running.
     */
    private  boolean IS_THERE_ANY_ONGOING_RQUEST=false;
	/**
	 * Filled by GetInterests; while it is empty, onStart treats the interests as not loaded yet.
	 */
	private ArrayList<Interests> arrInterests = new ArrayList<Interests>();
	/**
	 * Stays empty, and account_type stays "normal", unless the arguments carry non-empty values; a
	 * non-normal type hides the password rows and skips their checks.
	 */
	private String socialid ="";
	private String account_type = "normal";
	/**
	 * Last picked birth date, read and written by DatePickerFragment through its target fragment;
	 * it starts at the current date and time.
	 */
	private Calendar c = Calendar.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_sign_up, container, false);
	}

	/**
	 * The arguments fill each new view once, so a restart, as on return from the camera or the
	 * gallery, keeps what the user typed and chose.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// getView() inside findViews is non-null here because onCreateView has already returned
		// the inflated layout.
		findViews();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Fetches only when nothing is loaded and no request is running; without network it shows
		// a Crouton and tries again on the next onStart.
		if (arrInterests.size() == 0 && !IS_THERE_ANY_ONGOING_RQUEST) {
			if (!IRoidAppHelper.isNetworkAvailable(root))
				IRoidAppHelper.Crouton(root, R.string.internet);
			else
				new GetInterests().execute();
		}
	}

	/**
	 * Every argument read below calls getArguments() without a null check, so this fragment must
	 * be created with an arguments bundle.
	 */
	private void findViews() {

		View v = getView();
		img = (ImageView) v.findViewById(R.id.img);
		txtname = (EditTextNormal) v.findViewById(R.id.txtname);
		txtemail = (EditTextNormal) v.findViewById(R.id.txtemail);
		txtbirthdate = (EditTextNormal) v.findViewById(R.id.txtbirthdate);
		txtusername = (EditTextNormal) v.findViewById(R.id.txtusername);
		txtpassword = (EditTextNormal) v.findViewById(R.id.txtpassword);
		txtconfirmpassword = (EditTextNormal) v
				.findViewById(R.id.txtconfirmpassword);
		txtSex = (EditTextNormal) v
				.findViewById(R.id.txtSex);
		loInterests = (LinearLayout) v.findViewById(R.id.loInterests);
		btnRegister = (ButtonNormal) v.findViewById(R.id.btnRegister);
		btnRegister.setOnClickListener(this);
		txtbirthdate.setOnClickListener(this);
		txtSex.setOnClickListener(this);
		img.setOnClickListener(this);

		txtusername.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Removes every space the user types or pastes into the username, for example "jo hn"
			// becomes "john" with the cursor at 4.
			@Override
			public void afterTextChanged(Editable s) {
				// usernames may not contain spaces
				String result = s.toString().replaceAll(" ", "");

				// Rewrites only when the text changed, because setText triggers afterTextChanged
				// again; the second pass finds no spaces and stops, so the call does not recurse
				// endlessly.
				if (!s.toString().equals(result)) {
					txtusername.setText(result);

					// set the cursor
					txtusername.setSelection(result.length());
				}

			}
		});

		// Each argument is applied only when it is non-null and non-empty, so absent values leave
		// the field defaults in place.
		if (getArguments().getString("socialid") != null
				&& !getArguments().getString("socialid").equals("")) {
			socialid = getArguments().getString("socialid");
		}
		if (getArguments().getString("account_type") != null
				&& !getArguments().getString("account_type").equals("")) {
			account_type = getArguments().getString("account_type");
		}
		if (getArguments().getString("email") != null
				&& !getArguments().getString("email").equals(""))
			txtemail.setText(getArguments().getString("email"));
		if (getArguments().getString("username") != null
				&& !getArguments().getString("username").equals(""));
		{
			
		}

		if (getArguments().getString("name") != null
				&& !getArguments().getString("name").equals(""))
			txtname.setText(getArguments().getString("name"));
		if (getArguments().getString("birthdate") != null
				&& !getArguments().getString("birthdate").equals(""))
			txtbirthdate.setText(getArguments().getString("birthdate"));

		
		// Social accounts sign up without username and password, so these rows are hidden;
		// ValidateForm skips the same checks under the same condition.
		if (!account_type.equals("normal")) {
			getView().findViewById(R.id.loPass).setVisibility(View.GONE);
			getView().findViewById(R.id.loConPass).setVisibility(View.GONE);
			getView().findViewById(R.id.loUsername).setVisibility(View.GONE);
		}
		// The match ignores case; any value other than "male", for example "Female", selects
		// female with tag "0".
		if (getArguments().getString("gender") != null && !getArguments().getString("gender").equals("")) {
			if (getArguments().getString("gender").toLowerCase().equals("male")) {
				txtSex.setText(R.string.male);
				txtSex.setTag("1");
			} else {
				txtSex.setText(R.string.femle);
				txtSex.setTag("0");
			}
			
		}
		// The photo URL is loaded with memory and disk caching. IMAGE_PATH is set only once
		// loading completes, so until then the image check in ValidateForm still fails.
		if (getArguments().getString("photo") != null && !getArguments().getString("photo").equals(""))
		{
			ImageLoader.getInstance().displayImage(getArguments().getString("photo"), img, new DisplayImageOptions.Builder()
					.cacheInMemory(true)
					.cacheOnDisc(true)
					.build(),new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					 
				}
				

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					  // The bitmap is compressed as JPEG at quality 80 and written into the app's
					  // external files directory. IMAGE_PATH then points at that local file, which
					  // Register uploads. On an I/O error IMAGE_PATH keeps its earlier value.
					  try {
							// Compress your bitmap
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							loadedImage.compress(Bitmap.CompressFormat.JPEG, 80, bytes);
							
							// Write your bitmap to output file
							File f = new File(root.getExternalFilesDir(null)+"/pic.png");
							f.createNewFile();
							FileOutputStream fo = new FileOutputStream(f);
							fo.write(bytes.toByteArray());
							fo.close();
							
							IMAGE_PATH = root.getExternalFilesDir(null)+"/pic.png";
							img.setImageURI(Uri.parse(new File(IMAGE_PATH).toString()));
							YoYo.with(Techniques.Landing).duration(500)
							.playOn(img);
				         
				        } catch (FileNotFoundException e) {
				            e.printStackTrace();
				        } catch (IOException e) {
				            e.printStackTrace();
				        }
				
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			});
		}

	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast ties this fragment to ActLogin; any other host activity throws a
		// ClassCastException. root serves as the Context, storage and fragment manager source
		// everywhere below.
		root = (ActLogin) activity;
	}

	/**
	 * Rebuilds the chooser that was waiting for the camera or the gallery when this screen was
	 * recreated, so its result still arrives.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.containsKey("chooserType")) {
			chooser = new IRoidImageChooser(root, getString(R.string.app_name), this);
			chooser.setChooserType(savedInstanceState.getInt("chooserType"));
			chooser.setFilePath(savedInstanceState.getString("chooserPath"));
			chooser.reinitializeImageChooser();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only once a chooser exists, that is after the user picked camera or gallery;
		// onCreate rebuilds it when the "chooserType" key is present.
		if (chooser != null) {
			outState.putInt("chooserType", chooser.getChooserType());
			outState.putString("chooserPath", chooser.getFilePath());
		}
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity against the fields bound in findViews; registering also
		// needs the network before validation runs.
		if (v == btnRegister) {
			if (!IRoidAppHelper.isNetworkAvailable(root))
				IRoidAppHelper.Crouton(root, R.string.internet);
			else
				ValidateForm();
		} else if (v == txtbirthdate) {
			showDatePickerDialog();
		}
		else if(v==txtSex)
			showSexPicker();
		else if (v == img)
			ShowSelectImageFromDialog(v);
	}
	/**
	 * The action ids double as the stored tag, 1 for male and 0 for female, the same values the
	 * gender argument produces.
	 */
	private void showSexPicker(){
		QuickAction quickAction = new QuickAction(root, 1);
		quickAction.addActionItem(new ActionItem(1,
				getString(R.string.male)));
		quickAction.addActionItem(new ActionItem(0,
				getString(R.string.femle)));
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

			@Override
			public void onItemClick(QuickAction source, int pos,
					int actionId) {

				// Any id other than 0 shows male, while the tag stores the raw id.
				if (actionId == 0) {
					txtSex.setText(R.string.femle);
				} else  {
					txtSex.setText(R.string.male);
				}
				txtSex.setTag(String.valueOf(actionId));
			}

		});
		// The popup is anchored on the arrowTicker view, not on the sex field that was tapped.
		quickAction.show(getView().findViewById(R.id.arrowTicker));
	}

	/**
	 * The picker reads and writes this fragment's c and txtbirthdate through its target fragment,
	 * not through fields of its own.
	 */
	public void showDatePickerDialog() {
		DialogFragment newFragment = new DatePickerFragment();
		// The target is kept across recreation, so a recreated picker still fills this form.
		newFragment.setTargetFragment(this, 0);
		newFragment.show(root.getSupportFragmentManager(), "datePicker");
	}

	/**
	 * Every check runs without stopping at the first failure, so all invalid fields flash
	 * together; ALL_IS_WELL gathers the result and Register starts only if it stays true.
	 */
	private void ValidateForm() {
		boolean ALL_IS_WELL = true;

		// get data from forms
		String name = txtname.getText().toString().trim();
		String email = txtemail.getText().toString().trim();
		String birthdate = txtbirthdate.getText().toString().trim();
		String username = txtusername.getText().toString().trim();
		String password = txtpassword.getText().toString().trim();
		String confirmpassword = txtconfirmpassword.getText().toString()
				.trim();
        // The tag is set by the layout, the gender argument or showSexPicker; "-1" marks no
        // choice.
        String sex = txtSex.getTag().toString();
		// validate Forms
		String interests = "";

		if (name.equals("")) {
			txtname.setError(" * ");
			YoYo.with(Techniques.Flash).duration(500).playOn(txtname);
			ALL_IS_WELL = false;
		} else {
			txtname.setError(null);
		}

		if (email.equals("")) {
			txtemail.setError(" * ");
			YoYo.with(Techniques.Flash).duration(500).playOn(txtemail);
			ALL_IS_WELL = false;
		} else if (!IRoidAppHelper.IsValidEmailAddress(email)) {
			txtemail.setError(getString(R.string.email_error));
			ALL_IS_WELL = false;
			YoYo.with(Techniques.Flash).duration(500).playOn(txtemail);
			txtemail.requestFocus();
		} else {
			txtemail.setError(null);
		}

		if (birthdate.equals("")) {
			txtbirthdate.setError(" * ");
			YoYo.with(Techniques.Flash).duration(500).playOn(txtbirthdate);
			ALL_IS_WELL = false;
		} else {
			txtbirthdate.setError(null);
		}
		if (account_type.equals("normal")) {

			if (username.equals("")) {
				txtusername.setError(" * ");
				YoYo.with(Techniques.Flash).duration(500).playOn(txtusername);
				ALL_IS_WELL = false;
			} else {
				txtusername.setError(null);
			}

			if (password.equals("")) {
				txtpassword.setError(" * ");
				YoYo.with(Techniques.Flash).duration(500).playOn(txtpassword);
				ALL_IS_WELL = false;
			} else {
				txtpassword.setError(null);
			}

			if (confirmpassword.equals("")) {
				txtconfirmpassword.setError(" * ");
				YoYo.with(Techniques.Flash).duration(500)
						.playOn(txtconfirmpassword);
				ALL_IS_WELL = false;
			} else {
				txtconfirmpassword.setError(null);
			}
			// When both password fields are empty they count as matching, and the else-if then
			// leaves the " * " error set above on the confirm field instead of clearing it.
			if (!confirmpassword.equals(password)) {
				txtconfirmpassword.setError(getString(R.string.not_match));
				YoYo.with(Techniques.Flash).duration(500)
						.playOn(txtconfirmpassword);
				ALL_IS_WELL = false;
			} else if (!confirmpassword.equals("")) {
				txtconfirmpassword.setError(null);
			}
		}
        if (sex.equals("-1")) {
            txtSex.setError(" * ");
            YoYo.with(Techniques.Flash).duration(500)
                    .playOn(txtSex);
            ALL_IS_WELL = false;
        } else {
            txtSex.setError(null);
        }


		// check interests selected

		for (int i = 0; i < loInterests.getChildCount(); i++) {
			if ((((CheckBoxNormal) loInterests.getChildAt(i)).isChecked()))
				interests += ((CheckBoxNormal) loInterests.getChildAt(i))
						.getTag() + ",";
		}
		if (interests.equals("")) {
			YoYo.with(Techniques.Flash).duration(500).playOn(loInterests);

			IRoidAppHelper.Crouton(root, R.string.select_int);
			ALL_IS_WELL = false;
		} else
			interests = interests.substring(0, interests.length() - 1);

		// check image
		if (IMAGE_PATH == null) {
			YoYo.with(Techniques.Pulse).duration(500).playOn(img);
			ALL_IS_WELL = false;
			IRoidAppHelper.Crouton(root, R.string.select_img);
		}

		// The order of arguments must match the params indices in Register.doInBackground, from
		// username at 0 to the stored registration id at 11; the password is sent as its md5
		// digest from IRoidAppHelper.
		if (ALL_IS_WELL)
			new Register()
					.execute(
							username,
							email,
							socialid,
							name,
							sex,
							interests,
							birthdate,
							account_type,
							IRoidAppHelper.md5(password),
							"Android",
							IMAGE_PATH,root.getLocalStorage().GetItem(LocalStorage.REG_ID));

	}

	/**
	 * Maps one server entry to an Interests using only its "id" and "name" values.
	 */
	public Interests GetObjfromJsonObject(JSONObject object) {
		Interests obj = new Interests();
		obj.setId(IRoidAppHelper.GetJsonValue(object, "id"));
		obj.setName(IRoidAppHelper.GetJsonValue(object, "name"));

		return obj;
	}

	/**
	 * Sends the registration off the main thread; the loader and the disabled button prevent a
	 * second submit while it runs.
	 */
	private class Register extends AsyncTask<String, Void, String> {
		private IRoidLoader iRoidLoader;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            IS_THERE_ANY_ONGOING_RQUEST=true;
			
			iRoidLoader = new IRoidLoader(root);
			iRoidLoader.show();
			btnRegister.setEnabled(false);
		}

		@Override
		protected String doInBackground(String... params) {
			// The twelve positional params are passed through unchanged in the order ValidateForm
			// supplies them.
			return new IRoidWebHelper()
					.Register(params[0], params[1], params[2], params[3],
							params[4], params[5], params[6], params[7],
							params[8], params[9], params[10],params[11]);

		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			// Left or recreated while the request ran: this instance has no screen to report to.
			if (!isAdded())
				return;
			// A null result means the request failed. Otherwise the body must be JSON with a
			// "flag" string; any missing key or parse error lands in the catch and shows the
			// generic error.
			try {
               IS_THERE_ANY_ONGOING_RQUEST=false;
				if (iRoidLoader.isShowing())
					iRoidLoader.dismiss();
				 btnRegister.setEnabled(true);
				if (result == null)
					IRoidAppHelper.Crouton(root, R.string.error);
				else {

					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString("flag").equals("true")) {
						//show dialog and start new activity
						final JSONObject jsonData = jsonObject
								.getJSONArray("data").getJSONObject(0);
						// The success dialog is not cancelable. User data is stored only when the
						// user confirms; then ActLogin finishes and ActMain starts with a slide
						// animation.
						IRoidAppHelper.ShowSweetDialog(root,
								SweetAlertDialog.SUCCESS_TYPE,
								getString(R.string.success),
								getString(R.string.msg_signup),false,
							new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									try {
										// These LocalStorage entries come from the first element
										// of "data" and are written before ActMain is started.
										root.getLocalStorage().AddItem(LocalStorage.USERID, jsonData.getString("id"));
										root.getLocalStorage().AddItem(LocalStorage.USERNAME, jsonData.getString("name"));
										root.getLocalStorage().AddItem(LocalStorage.USERIMAGE, jsonData.getString("image"));
										root.getLocalStorage().AddItem(LocalStorage.INTERESTS, jsonData.getString("interests"));
										Intent intent = new Intent(root, ActMain.class);
										root.finish();
										root.startActivity(intent);
										root.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
									} catch (Exception e) {
										e.printStackTrace();
									}
								sweetAlertDialog.dismiss();
								}
							}
								,null);

					} else{
						// A "flag" other than "true" shows the server's "msg" in a cancelable
						// error dialog.
						IRoidAppHelper.ShowSweetDialog(root,
								SweetAlertDialog.ERROR_TYPE,
								"Oops",
								jsonObject.getString("msg"),true,null,null);

					}
				}
			} catch (Exception e) {
				IRoidAppHelper.Crouton(root, R.string.error);
			}

		}
	}

	/**
	 * Loads the interest list and builds the checkbox list that ValidateForm later reads.
	 */
	private class GetInterests extends AsyncTask<String, Void, String> {
		private IRoidLoader iRoidLoader;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            IS_THERE_ANY_ONGOING_RQUEST=true;
			iRoidLoader = new IRoidLoader(root);
			iRoidLoader.show();
		}

		@Override
		protected String doInBackground(String... params) {
			return new IRoidWebHelper()
					.GetInterests();

		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
             // Reset before parsing, so after a failed load arrInterests stays empty and the next
             // onStart retries.
             IS_THERE_ANY_ONGOING_RQUEST=false;
			if (iRoidLoader.isShowing())
				iRoidLoader.dismiss();
			
			try {

				if (result == null)
					IRoidAppHelper.Crouton(root, R.string.error);
				else {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString("flag").equals("true")) {
						JSONArray arr = jsonObject.getJSONArray("data");
						// A fresh list is built; index i of arrInterests lines up with the cell
						// inflated in the same pass.
						arrInterests = new ArrayList<Interests>();
						for (int i = 0; i < arr.length(); i++) {
							arrInterests.add(GetObjfromJsonObject(arr
									.getJSONObject(i)));
                                // Each cell shows the interest name and carries its id as the tag,
                                // which ValidateForm joins into the interests parameter.
                                View view = LayoutInflater.from(root).inflate(R.layout.cell_interests, null);
                                ((CheckBoxNormal)view.findViewById(R.id.chk)).setText(arrInterests.get(i).getName());
                                ((CheckBoxNormal)view.findViewById(R.id.chk)).setTag(arrInterests.get(i).getId());
                                    loInterests.addView(view);

						}

					} else{
						IRoidAppHelper.Crouton(root, jsonObject.getString("msg"));

					}
				}
			} catch (Exception e) {
				IRoidAppHelper.Crouton(root, R.string.error);
			}

		}
	}

	/**
	 * Static, so the system can recreate it; it reaches the form only through the target fragment
	 * set in showDatePickerDialog, cast to FragSignUp.
	 */
	public static class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Calendar c = ((FragSignUp) getTargetFragment()).c;

			// Use the last picked date (today at first) as the default date in the picker
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);

			// Create a new instance of DatePickerDialog and return it
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			FragSignUp signUp = (FragSignUp) getTargetFragment();
			// Stores the pick in c so the next opening starts there. Month is zero-based, so one
			// is added, and day and month get zero padding: 5 March 1990 arrives as month 2 and
			// shows "05/03/1990".
			signUp.c.set(year, month, day);
			signUp.txtbirthdate.setText((day < 10 ? "0" + day : day) + "/"
					+ (month + 1 < 10 ? "0" + (month + 1) : month + 1) + "/"
					+ year);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 291 and 294: image chooser request codes
		if (resultCode == Activity.RESULT_OK
				&& (requestCode == 291
						|| requestCode == 294)) {
			// chooser must be non-null here; it is set by the camera/gallery popup or rebuilt in
			// onCreate, and its manager then reports back through onImageChosen or onError.
			chooser.getImageChooserManager().submit(requestCode, data);
		}

	}

	/**
	 * Picking a picture also requires the network. Action 0 opens the camera and action 1 the
	 * gallery.
	 */
	private void ShowSelectImageFromDialog(View v) {
		if (!IRoidAppHelper.isNetworkAvailable(root))
			IRoidAppHelper.Crouton(root, R.string.internet);
		else {
			QuickAction quickAction = new QuickAction(root, 1);
			quickAction.addActionItem(new ActionItem(0,   getString(R.string.FromCamera), getResources().getDrawable(R.drawable.camera_icon)));
			quickAction.addActionItem(new ActionItem(1,   getString(R.string.FromGallery), getResources().getDrawable(R.drawable.gallery_icon)));

			//setup the action item click listener
			quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
				@Override
				public void onItemClick(QuickAction source, int pos, int actionId) {

					switch (actionId) {
						case 0:
							// A new chooser is kept in the field so onSaveInstanceState can save
							// its type and path while the camera or gallery is open.
							chooser = new IRoidImageChooser(root, getString(R.string.app_name), FragSignUp.this);
							chooser.ChooseFromCamera();
							break;
						case 1:
							chooser = new IRoidImageChooser(root, getString(R.string.app_name), FragSignUp.this);
							chooser.ChooseFromGallery();
							break;

						default:
							break;
					}

				}
			});
			quickAction.show(v);

		}

	}

	@Override
	public void onImageChosen(final ChosenImage image) {
		// The work is posted to the UI thread because it updates the ImageView.
		root.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					// Only the medium thumbnail is kept: the small thumbnail and the original are
					// deleted, and IMAGE_PATH points at the thumbnail that Register uploads.
					new File(image.getFileThumbnailSmall()).delete();
					new File(image.getFilePathOriginal()).delete();
					IMAGE_PATH = image.getFileThumbnail();
					img.setImageURI(Uri.parse(new File(IMAGE_PATH).toString()));
					// The broadcast asks the media scanner to index the kept thumbnail.
					Intent mediaScanIntent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					mediaScanIntent.setData(Uri.fromFile(new File(IMAGE_PATH)));
					root.sendBroadcast(mediaScanIntent);
				} catch (Exception e) {
					IRoidAppHelper.Crouton(root, R.string.error);
				}
			}
		});
	}

	@Override
	public void onError(String reason) {
		// A chooser failure drops any earlier picture, so ValidateForm asks for an image again.
		IMAGE_PATH = null;
	}

}
