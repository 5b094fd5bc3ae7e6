/*
 * Shows the driver's profile from locally stored user, operation, shift and vehicle records, and
 * lets the driver replace the avatar. For a new avatar, a dialog offers capture or pick, and
 * startAvatarSelect first asks for camera and storage permissions, parking the choice in
 * pendingAction so onRequestPermissionsResult can resume it. The camera or picker result is passed
 * through cropCapturedImage to CropActivity. The cropped bitmap is PNG-encoded, Base64-encoded and
 * sent over the socket as "editProfile", and the success reply shows the bitmap kept in
 * mAvatarBitmap and stores the returned avatar name. Plate changes arrive through an event-bus
 * subscriber that refreshes only the vehicle text fields.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.control.RoundedImageView;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.model.setting.Operation;
import com.mivitra.taxidriver.client.core.model.setting.PlateNumber;
import com.mivitra.taxidriver.client.core.model.setting.Vehicle;
import com.mivitra.taxidriver.client.core.model.user.UserInfo;
import com.mivitra.taxidriver.client.core.utils.Base64;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.mivitra.taxidriver.library.app.LocationUtils;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends DriverFragment {
    @BindView(R.id.imvAvatarEditProfile) RoundedImageView imgAvatar;
    @BindView(R.id.prgAvatar) View    prgAvatar;
    @BindView(R.id.imvMedal) ImageView  imvMedal;
    @BindView(R.id.tvLikePF) TextView   tvLikePF;
    @BindView(R.id.tvDisLikePF) TextView    tvDislike;
    @BindView(R.id.tvFirstNameProfile) TextView tvFirstName;
    @BindView(R.id.tvLastNameProfile) TextView tvLastName;
    @BindView(R.id.tvPhoneProfile) TextView tvPhone;
    @BindView(R.id.tvShiftProfile)  TextView tvShift;
    @BindView(R.id.tvCarType) TextView tvCarType;
    @BindView(R.id.tvTaxiIDProfile) TextView tvPlateNumber;
    @BindView(R.id.tvEmailProfile)  TextView tvEmailProfile;
    @BindView(R.id.btnChangePass)   Button btnChangePass;
    @BindView(R.id.llButtonChangePass)  LinearLayout llButtonChangePass;
    @BindView(R.id.tvCarNumber) TextView tvCarNumber;

    /**
     * These constants are both the action chosen in the dialog and the request code given to
     * startActivityForResult, so onActivityResult switches on the same values.
     */
    private final int CAPTURE_PHOTO = 0;
    private final int CROP_PHOTO = 1;
    private final int PICK_PHOTO = 2;
    /**
     * Request code for the permission prompt; only this code is handled in
     * onRequestPermissionsResult, and other codes go to super.
     */
    private final int REQUEST_CAMERA = 102;
    /**
     * Holds the avatar action to resume once permissions are granted; -1 means nothing is pending.
     */
    private int pendingAction = -1;
    /**
     * File the camera writes into; it is kept as a field because onActivityResult needs it to find
     * the captured photo.
     */
    private Uri uri;
    /**
     * The permissions still missing at the last startAvatarSelect call; grant results are checked
     * against this list.
     */
    private ArrayList<String> request;
    /**
     * Cropped bitmap held until the server confirms the upload, then shown in imgAvatar.
     */
    private Bitmap mAvatarBitmap;

    //==============================================================================================
    //  Fragment's lifecycle
    //==============================================================================================

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.profile_activity;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //==============================================================================================
    //  Initialization stuffs
    //==============================================================================================

    private void init() {
        setTitle(R.string.menuProfile);
        // All views are filled inside one try, so an exception at any step leaves every later view
        // unfilled and is only printed.
        try {
            Activity activity = getActivity();
            UserInfo userInfo = SqlPersistentStore.getInstance(activity).getUserInfo();
            Operation operation = SqlPersistentStore.getInstance(activity).getOperation();

            tvFirstName.setText(userInfo.getFirstName());
            tvLastName.setText(userInfo.getLastName());
            tvPhone.setText(userInfo.getPhoneFormat().getFull());
            tvEmailProfile.setText(userInfo.getEmail());
            tvLikePF.setText(String.valueOf(operation.getLiked()));
            tvDislike.setText(String.valueOf(operation.getDisLiked()));

            // Medal tiers by likes: under 300 hides the medal; for example 850 likes fails the 300
            // and 800 checks, passes under 1600, and gets silver. Visibility is only ever set to
            // GONE here, so for 300 or more the layout's own visibility applies.
            if (operation.getLiked() < 300) {
                imvMedal.setVisibility(View.GONE);
            } else if (operation.getLiked() < 800) {
                imvMedal.setBackgroundResource(R.drawable.medal_bronze);
            } else if (operation.getLiked() < 1600) {
                imvMedal.setBackgroundResource(R.drawable.medal_silver);
            } else if (operation.getLiked() < 3200) {
                imvMedal.setBackgroundResource(R.drawable.medal_gold);
            } else imvMedal.setBackgroundResource(R.drawable.medal_platinum);

            // The stored avatar is a name that is appended to DeviceDB's image base URL; the
            // spinner stays visible until Glide reports either success or failure.
            if (!TextUtils.isEmpty(userInfo.getAvatar())) {
                prgAvatar.setVisibility(View.VISIBLE);
                String url =  DeviceDB.getInstance(activity).getImageUrl() + userInfo.getAvatar();
                Glide.with(this).load(url)
                        .asBitmap()
                        .listener(new RequestListener<String, Bitmap>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                                prgAvatar.setVisibility(View.GONE);
                                // Returning false lets Glide go on handling the target itself, so
                                // the listener only hides the spinner.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                prgAvatar.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(imgAvatar);
            } else {
                prgAvatar.setVisibility(View.GONE);
            }

            tvShift.setText(SqlPersistentStore.getInstance(activity).getShift().getName());
            Vehicle vehicle = SqlPersistentStore.getInstance(activity).getVehicle();
            tvCarType.setText(vehicle.getType());
            tvPlateNumber.setText(vehicle.getPlateNumber());

            // The change-password row is only ever made visible here; when the flag is off, the
            // layout's default visibility stays.
            if (DeviceDB.getInstance(activity).isPasswordRequire()) {
                llButtonChangePass.setVisibility(View.VISIBLE);
            }

            tvCarNumber.setText(vehicle.getVhcId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //==============================================================================================
    //  Listeners
    //==============================================================================================

    @OnClick(R.id.llShiftProfile)
    void onShiftClick() {
        startActivity(ShiftActivity.class);
    }

    @OnClick(R.id.btnChangePass)
    void onChangePassClick() {
        startActivity(ChangePasswordActivity.class);
    }

    @OnClick(R.id.tbPlateNumber)
    void onPlateClick() {
        Activity activity = getActivity();
        // Editing the plate needs the stored clickable flag, and is refused with a toast while a
        // job (getBook) is stored.
        if (SqlPersistentStore.getInstance(activity).getPlateNumberClickable()) {
            if (SqlPersistentStore.getInstance(activity).getBook() == null) {
                startActivity(PlateNumberActivity.getIntent(activity, 2));
            } else {
                Messages.showToast(activity, R.string.have_job,false);
            }
        }
    }

    /**
     * Called through the event bus when the plate number has been updated.
     * @param plateNumber - plate number updated
     */
    @Subscribe
    public void onPlateNumberResult(PlateNumber plateNumber) {
        // Only the three vehicle views are refreshed here; nothing is written to the store in this
        // method.
        tvPlateNumber.setText(plateNumber.getPlateNumber());
        tvCarType.setText(plateNumber.getType().getName());
        tvCarNumber.setText(plateNumber.getVhcId());
    }

    @OnClick({R.id.imvAvatarEditProfile, R.id.rvImage})
    void onEditAvatarClick() {
        final Activity context = getActivity();

        // Returns silently when the fragment is detached or the stored flag forbids avatar edits.
        if (context == null || !SqlPersistentStore.getInstance(context).getAvatarEditable()) return;

        final AlertDialog.Builder builder = Messages.getBuilder(context);
        builder.setItems(R.array.edit_avatar, (DialogInterface dialog, int which) -> {
            int action;
            // Item 0 captures a photo; any other index, 1 included, falls into the pick branch
            // because default shares that case.
            switch (which) {
                case 0:
                    action = CAPTURE_PHOTO;
                    break;
                default:
                case 1:
                    action = PICK_PHOTO;
                    break;
            }
            startAvatarSelect(action);
        }).setPositiveButton(R.string.cancel, (DialogInterface dialog, int id) -> dialog.cancel());

        Dialog dialog = builder.create();
        dialog.show();
    }

    /*
        The procedure to create a new avatar
     */
    private void startAvatarSelect(int action){
        Intent i;
        // Rebuilt on every call, so after a grant the retry finds an empty list and goes on to
        // launch.
        request = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            request.add(Manifest.permission.CAMERA);
        }
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            request.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Both permissions are required for either action, picking included; when any is missing,
        // the action is parked and nothing is launched yet.
        if(!request.isEmpty()){
            requestPermissions(request.toArray(new String[request.size()]), REQUEST_CAMERA);
            pendingAction = action;
        }else{
            switch (action) {
                case CAPTURE_PHOTO:
                    i = new Intent();
                    try {
                        // The camera is told to write into this new empty file, whose URI is read
                        // back in onActivityResult under CAPTURE_PHOTO.
                        uri = CropActivity.createNewEmptyFile(getActivity());

                    } catch (Throwable ex) {
                    }
                    i.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    break;
                case PICK_PHOTO:
                    i = new Intent();
                    i.setType("image/*");
                    i.setAction(Intent.ACTION_PICK);
                    // Wraps the pick intent in a system chooser so the user can choose the gallery
                    // app.
                    i = Intent.createChooser(i, "Select Picture");
                    break;
                default:
                    i = new Intent();
                    break;
            }
            // The action doubles as the request code, so the result comes back under the same
            // constant.
            startActivityForResult(i, action);
        }
    }

    /*
        Resumes the pending avatar action once all requested permissions are granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CAMERA) {
            // Grants are checked against the list built in startAvatarSelect; if any is denied,
            // the flow ends silently.
            if (LocationUtils.isPermissionGranted(permissions, grantResults, request.toArray(new String[request.size()]))) {
                int action = pendingAction;
                // Cleared before retrying, because startAvatarSelect re-checks permissions and may
                // park a new action.
                pendingAction = -1;
                startAvatarSelect(action);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    //==============================================================================================
    //  Result from calling activities
    //==============================================================================================

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAPTURE_PHOTO:
                    if (uri != null) {
                        cropCapturedImage(uri);
                    }
                    break;
                case CROP_PHOTO:
                    if (data != null) {
                        // The crop screen returns a URI parcelable under the "data" extra, which
                        // is loaded into a bitmap through the content resolver.
                        if (data.hasExtra("data")) {
                            try {
                                mAvatarBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getParcelableExtra("data"));
                            } catch (IOException e) {
                                mAvatarBitmap = null;
                                e.printStackTrace();
                            }
                            if (mAvatarBitmap != null) {
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                // Encoded as PNG, which is lossless, so the quality value of 100
                                // has no effect.
                                mAvatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                byte[] byteArray = stream.toByteArray();
                                String base64Image = Base64.encodeBytes(byteArray);
                                // The progress dialog is closed when a successful editProfile
                                // response arrives, or by DriverFragment's connection toast.
                                Messages.showProgress(getActivity());
                                // The Base64 string goes into the request JSON, and the reply
                                // reaches onSocketResponse under the emit name "editProfile".
                                JSONObject updateInfo = ServiceUtils.getJSONUpdatePassengerInfo(base64Image);
                                callSocket(new RequestEvent(updateInfo, "editProfile", this));
                            }
                        }
                    }
                    break;
                case PICK_PHOTO:
                    if (data != null && data.getData() != null) {
                        // This local uri shadows the field, so a Google Photos pick leaves the
                        // camera's file URI untouched; both branches crop the picked image.
                        if (data.getData().toString().startsWith("content://com.google.android.apps.photos.content")) {
                            Uri uri = Uri.parse(data.getData().toString());
                            cropCapturedImage(uri);
                        } else {
                            cropCapturedImage(data.getData());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Calling method after a socket response arrives.
     *
     * @param response - The response from socket
     * @param emitName - The "event" that issued this response
     */
    @Override
    public void onSocketResponse(String emitName, AppResponse response) {
        // Failed responses and any other emit name do nothing here.
        if (response.isSuccess()) {
            //noinspection SwitchStatementWithTooFewBranches
            switch (emitName) {
                case "editProfile":
                    Messages.closeMessage();
                    onEditProfileResponse(response.getModel());
                    break;
            }
        }
    }

    private void onEditProfileResponse(Object model) {
        if (model instanceof JSONObject) {
            JSONObject data = (JSONObject) model;
            try {
                // returnCode is compared as a string; only "200" counts as success, and any other
                // value shows a failure toast.
                String returnCode = data.getString("returnCode");
                switch (returnCode) {
                    case "200":
                        // An earlier Glide load of the stored avatar would land on the crop.
                        Glide.clear(imgAvatar);
                        // Shows the locally held crop instead of reloading the image from the
                        // server.
                        imgAvatar.setImageBitmap(mAvatarBitmap);
                        String avatar = data.getJSONObject("response").getString("avatar");
                        Activity activity = getActivity();
                        // Stores the new avatar name so init builds the new URL the next time the
                        // profile opens.
                        SqlPersistentStore.getInstance(activity).updateAvatar(avatar);
                        break;
                    default:
                        Messages.showToast(getActivity(), R.string.update_profile_fail, false);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param picUri -  the URI of the captured image
     */
    public void cropCapturedImage(Uri picUri) {
        Activity activity = getActivity();
        // A detached fragment has no activity to start the crop from, so nothing happens.
        if (activity != null) {
            try {
                // The cropped result returns to onActivityResult under CROP_PHOTO.
                startActivityForResult(CropActivity.callingIntent(activity, picUri), CROP_PHOTO);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
