/*
 * Lets the driver draw a signature for a booking and send it to the server. onCreate fills
 * llSignature with a SignatureView and reads the bookID intent extra. If a cache file named after
 * that ID can be read in full, its bitmap becomes the view's starting image. Save renders the view
 * to PNG, writes the bytes to that same cache file, sends them Base64-encoded in an addSignature
 * socket request and opens a progress dialog. onSocketResponse closes the dialog and finishes the
 * activity only when the server's returnCode is 200.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.control.SignatureView;
import com.mivitra.taxidriver.client.core.model.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.Base64;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class SignatureActivity extends DriverActivity {
    private String bookID;
    @BindView(R.id.llSignature)
    LinearLayout llSignature;
    @Inject
    ActionBar mActionBar;
    public SignatureView viewSignature;

    @Override
    protected int getLayoutResource() {
        return R.layout.signature_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActionBar must already be injected at this point, otherwise this call throws a
        // NullPointerException.
        mActionBar.setDisplayHomeAsUpEnabled(false);
        viewSignature = new SignatureView(this);
        // The -1 values are MATCH_PARENT, so the signature view fills the container in both
        // directions.
        llSignature.addView(viewSignature, -1, -1);
        bookID = getIntent().getStringExtra("bookID");
        try {
            // A missing file arrives here as FileNotFoundException, which is an IOException, so
            // the view simply starts blank.
            byte[] bytes = readBytesFromFile(bookID);
            if(bytes != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                viewSignature.setBitmap(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.btnCancel)
    void onCancelClick() {
        finish();
    }

    @OnClick(R.id.btnClear)
    void onClearClick() {
        viewSignature.clear();
    }

    /**
     * Writes the cache file and sends the Base64 PNG. The progress dialog stays open until a
     * response arrives.
     */
    @OnClick(R.id.btnSave)
    void onSaveClick() {
        // getSignature also writes the cache file, so reopening this screen for the same bookID
        // shows the drawing again, even if the send fails.
        JSONObject jSignature = ServiceUtils.getJSONAddSignature(getSignature(), bookID);
        callSocket(new RequestEvent(jSignature, "addSignature", this));
        Messages.showProgress(this);
    }

    @Override
    public void onSocketResponse(String respond, AppResponse appResponse) {
        // Unsuccessful responses close the progress dialog and show a connection error.
        if(appResponse.isSuccess()) {
            Messages.closeMessage();
            // Only addSignature is handled. For any other request name the dialog has already been
            // closed and nothing else happens.
            switch (respond) {
                case "addSignature":
                {
                    JSONObject jAddSignature = (JSONObject)appResponse.getModel();
                    try {
                        // A missing returnCode throws JSONException, which is only logged, so the
                        // activity stays open with no message shown.
                        int returnCode = jAddSignature.getInt("returnCode");
                        if(200 == returnCode) {
                            // Reuses the cancel handler to finish the activity once the server
                            // accepts the signature.
                            onCancelClick();
                        } else {
                            Messages.showToast(this, R.string.error_connection, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
                default:
                    break;
            }
        } else {
            Messages.closeMessage();
            Messages.showToast(this, R.string.error_connection, true);
        }

    }

    public String getSignature() {
        // The bitmap takes the view's current size. The view must already be laid out with a
        // nonzero size, because createBitmap rejects zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(viewSignature.getWidth(), viewSignature.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Lays the view out again at its current bounds so that draw paints with the same geometry
        // onto the off-screen canvas.
        viewSignature.layout(viewSignature.getLeft(), viewSignature.getTop(), viewSignature.getRight(), viewSignature.getBottom());
        viewSignature.draw(canvas);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        // Failures inside writeFile are only logged, so encoding and sending go ahead even if the
        // cache file was not written.
        writeFile(byteArray);
        return Base64.encodeBytes(byteArray);
    }

    private void writeFile(byte[] byteArray) {

        // Replaces any earlier file for this booking, which is the file readBytesFromFile loads in
        // onCreate.
        File file = new File(getCacheDir(), bookID);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(byteArray);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the whole file or throws IOException. The stream is closed on every path.
     */
    public byte[] readBytesFromFile(String bookID) throws IOException {
        File file = new File(getCacheDir(), bookID);
        InputStream is = new FileInputStream(file);
        try {
            // Byte arrays are indexed by int, so a length above Integer.MAX_VALUE cannot be held
            // in one array.
            long length = file.length();
            if (length > Integer.MAX_VALUE) {
                throw new IOException("Could not completely read file " + file.getName() + " as it is too long (" + length
                        + " bytes, max supported 2147483647)");
            }
            byte[] bytes = new byte[(int) length];
            int offset = 0;
            int numRead = 0;
            // Reads in chunks until the array is full or read returns -1 at end of stream. For
            // example, a 10-byte file read as 6 and then 4 bytes ends with offset 10.
            while (offset < bytes.length
                    && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += numRead;
            }

            // Fewer bytes than file.length() means the stream ended early, for example because the
            // file shrank during the read.
            if (offset < bytes.length) {
                throw new IOException("Could not completely read file " + file.getName());
            }
            return bytes;
        } finally {
            is.close();
        }
    }
}
