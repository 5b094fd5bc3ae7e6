/*
 * Crops an image chosen by the caller. callingIntent builds the start Intent, and onCreate loads
 * that Uri into a CropIwaView. The done action crops into a new PNG file in the external cache
 * directory. When saving completes, the saved file's Uri is returned under the "data" extra with
 * RESULT_OK. An error just finishes, so the caller receives the default RESULT_CANCELED.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.mivitra.taxidriver.R;
import com.steelkiwi.cropiwa.CropIwaView;
import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;

import java.io.File;

public class CropActivity extends AppCompatActivity {

    /**
     * Intent extra key used both to put and to read the image Uri; the two uses only have to
     * match.
     */
    private static final String EXTRA_URI = "https://photos.example/c000000/crop_source.jpg";

    public static Intent callingIntent(Context context, Uri imageUri) {
        Intent intent = new Intent(context, CropActivity.class);
        intent.putExtra(EXTRA_URI, imageUri);
        return intent;
    }

    public static Uri createNewEmptyFile(Context context) {
        // Names the file by the current time in milliseconds, so two calls within the same
        // millisecond produce the same path.
        return Uri.fromFile(new File(context.getApplicationContext().getExternalCacheDir(), System.currentTimeMillis() + ".png"));
    }

    private CropIwaView cropView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.crop);
        setSupportActionBar(toolbar);
        // Safe to dereference because the toolbar was installed as the action bar just above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Read with the same key that callingIntent used when putting it.
        Uri imageUri = getIntent().getParcelableExtra(EXTRA_URI);
        cropView = (CropIwaView) findViewById(R.id.crop_view);
        cropView.setImageUri(imageUri);
        cropView.setCropSaveCompleteListener(
                new CropIwaView.CropSaveCompleteListener() {
                    @Override public void onCroppedRegionSaved(Uri bitmapUri) {
                        Intent intent = new Intent();
                        intent.putExtra("data", bitmapUri);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
        cropView.setErrorListener(
                new CropIwaView.ErrorListener() {
                    @Override public void onError(Throwable e) {
                        // Finishes without calling setResult, so the caller sees RESULT_CANCELED
                        // and no data.
                        finish();
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.actionDone) {
            // Output is a 96x96 PNG written to a fresh cache file; PNG is lossless, so the quality
            // value of 100 has no effect. The result arrives later in onCroppedRegionSaved.
            cropView.crop(new CropIwaSaveConfig.Builder(createNewEmptyFile(this))
                    .setCompressFormat(Bitmap.CompressFormat.PNG)
                    .setSize(96, 96)
                    .setQuality(100)
                    .build());
            return true;
        } else {
            // Other items, including the up arrow, fall through to the default handling.
            return super.onOptionsItemSelected(item);
        }
    }

}
