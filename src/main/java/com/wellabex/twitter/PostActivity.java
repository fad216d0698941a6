/*
 * Lets the user compose a tweet or reply, optionally adding a mention picked in another activity
 * and a photo, and sends the result to the app's own service as a request intent with code 10.
 * Reply and quote setup comes from launch extras in onCreate. The photo's size is measured when it
 * is picked, so sendPost can later downscale it and compress it as JPEG into a private file named
 * "upload". ResponseReceiver is registered only between onResume and onPause; it hides the
 * progress bar on every response broadcast and clears the text after a successful post. Pressing
 * back with unsent text offers to save a draft, and the options menu restores it.
 */
package com.wellabex.twitter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.wellabex.twitter.text.Preferences;

import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.regex.Matcher;

/**
 * Text message editing and posting activity.
 *
 */
public class PostActivity extends Activity implements View.OnClickListener {
    EditText postText;
    TextView trackingView;
    Button confirmButton;
    private Button attachButton;
    private Button mentionButton;
    ProgressBar progressBar;
    Preferences settings;
    /**
     * Registered in onResume and unregistered in onPause, so those two calls must stay paired.
     */
    private ResponseReceiver responseReceiver;
    /**
     * Null when no photo is attached; set from a picker result or from restored state, and cleared
     * by the remove button.
     */
    Uri photoUri;
    private ImageView photoView;
    private View photoLayout;
    private RadioGroup resizeGroup;
    private Button removeButton;
    /**
     * Target widths in pixels for the three choices in resizeGroup.
     */
    private static final int ORIGINAL_SIZE = 1024;
    private static final int MEDIUM_SIZE = 800;
    private static final int SMALL_SIZE = 640;
    /**
     * Height divided by width of the picked photo, for example 0.75 for 3000 by 2250. It is
     * measured together with photoWidth in onActivityResult and kept across recreation by
     * onSaveInstanceState.
     */
    private float aspectRatio;
    private int photoWidth;

    // The current status id if replying.
    private long statusId = -1;
    /**
     * Reply target from the launch extras; it prefills the text with a mention and is saved across
     * recreation.
     */
    private String screenName;
    /**
     * Launch extra that prefills the text only when no screenName is given.
     */
    private String quote;

    /**
     * Count the extra length of link URL.
     */
    final int countExtraUrlLength(CharSequence text) {
        // For each web URL that Patterns.WEB_URL finds, adds the number of characters beyond 20. A
        // 35-character link adds 15, a 20-character link adds nothing, and text without links
        // returns 0.
        int extra = 0;
        Matcher m = Patterns.WEB_URL.matcher(text);

        while (m.find())
            if (m.end() - m.start() > 20)
                extra += m.end() - m.start() - 20;

        return extra;
    }

    /**
     * "Yes" and "No" are handled by SaveDraftListener and PostCancelListener.
     */
    private void showSaveDraftDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Save draft?");
        builder.setPositiveButton("Yes", new SaveDraftListener(this));
        builder.setNegativeButton("No", new PostCancelListener(this));

        builder.create().show();
    }

    /**
     * Set intent extras and starts service.
     */
    public void sendPost() {
        // The spinner is shown and confirm is disabled before the request goes out, so the button
        // cannot be tapped again while the service works.
        progressBar.setVisibility(View.VISIBLE);
        confirmButton.setEnabled(false);

        final Intent postIntent = new Intent("com.wellabex.twitter.request");
        // Limiting the intent to this package keeps the request inside the app.
        postIntent.setPackage(getPackageName());
        // Request code 10; ResponseReceiver looks for the same code in the reply.
        postIntent.putExtra("what", 10);
        // -1 here means a new tweet rather than a reply.
        postIntent.putExtra("statusId", statusId);
        postIntent.putExtra("postTweet", postText.getText().toString());
        
        if(photoUri != null) {            
            // If no size button is checked, the default branch keeps a width of SMALL_SIZE and
            // leaves inSampleSize unset.
            int pixelSize = SMALL_SIZE;
            BitmapFactory.Options options = new BitmapFactory.Options();

            switch (resizeGroup.getCheckedRadioButtonId()) {
            case R.id.original:
                // Integer division gives a coarse decode factor before the exact scaling. A
                // 3000-pixel-wide photo on medium gets 3000 / 800 = 3 and is then scaled to 800
                // wide. A photo narrower than the target gets 0, which BitmapFactory treats as 1.
                options.inSampleSize = photoWidth / ORIGINAL_SIZE;
                // Caps the width at the photo's own width, so a 600-pixel photo stays 600 wide.
                pixelSize = Math.min(ORIGINAL_SIZE, photoWidth);
                break;
            case R.id.medium:
                options.inSampleSize = photoWidth / MEDIUM_SIZE;
                pixelSize = Math.min(MEDIUM_SIZE, photoWidth);
                break;
            case R.id.small:
                options.inSampleSize = photoWidth / SMALL_SIZE;
                pixelSize = Math.min(SMALL_SIZE, photoWidth);
                break;
            default:
                break;
            }

            try {
                FileOutputStream fos;
                InputStream is = getContentResolver().openInputStream(photoUri);

                // The private "upload" file is overwritten on every post with a photo; only its
                // name travels in the intent.
                fos = openFileOutput("upload", Context.MODE_PRIVATE);                       
                // Decodes with the sample factor, then scales to pixelSize wide and
                // round(pixelSize * aspectRatio) high, for example 800 by 600 for a ratio of 0.75.
                // The result is written as JPEG at quality 85.
                Bitmap.createScaledBitmap(BitmapFactory
                .decodeStream(is, null, options), pixelSize, Math.round(pixelSize * aspectRatio), true)
                .compress(Bitmap.CompressFormat.JPEG, 85, fos);
                is.close();
                fos.close();
                // Added only after the file is fully written; after an IOException the post still
                // goes out, without this extra.
                postIntent.putExtra("account.map", "upload");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Sent with or without a photo; the reply arrives through ResponseReceiver.
        startService(postIntent);   
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data); 

        // A canceled picker changes nothing.
        if(resultCode == RESULT_OK) {
            // Request 2 is the mention chooser started in onClick. The chosen name comes back as
            // the intent's action and is appended as "@name ".
            if(requestCode == 2) {
                postText.append("@" + data.getAction() + " ");
            }
            else {
                // Any other successful request is the photo picker, started with code 0.
                photoUri = data.getData();
                photoView.setImageURI(photoUri);
                photoLayout.setVisibility(View.VISIBLE);
                
                try {
                    InputStream is = getContentResolver().openInputStream(photoUri);             
                    BitmapFactory.Options options = new BitmapFactory.Options();                   
                    // Reads only the image dimensions, so the full bitmap is not loaded just to
                    // measure it.
                    options.inJustDecodeBounds = true;                    
                    // This stream is used up here; sendPost opens the URI again to decode the
                    // pixels.
                    BitmapFactory.decodeStream(is, null, options);
                    is.close();
                    photoWidth = options.outWidth;
                    aspectRatio = (float) options.outHeight / options.outWidth;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Handles clicks for the four buttons that onCreate registers this activity on.
        switch(view.getId()) {
        case R.id.choose_at:
            startActivityForResult(new Intent(this, ChooseMentionActivity.class), 2);
            break;
        case R.id.confirm_post:
            sendPost();
            break;
        case R.id.attach:
            Intent pickPhoto = new Intent(Intent.ACTION_GET_CONTENT);
            pickPhoto.setType("image/*");
            startActivityForResult(pickPhoto, 0);
            break;
        case R.id.remove:
            // Clearing the URI is what stops sendPost from attaching the photo; hiding the layout
            // only changes what is shown.
            photoUri = null;
            photoLayout.setVisibility(View.INVISIBLE);
        default:
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {    
        settings = new Preferences(PreferenceManager.getDefaultSharedPreferences(this));
        // The theme depends on the saved theme setting and on orientation; landscape gets a
        // full-screen variant.
        final int orientation = getResources().getConfiguration().orientation;

        // setTheme has to run before super.onCreate and setContentView to apply to the inflated
        // views.
        if ("dark".equals(settings.getThemes()))            
            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            else
                setTheme(android.R.style.Theme_Black_NoTitleBar);
        else
            if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen);
            else
                setTheme(android.R.style.Theme_Light_NoTitleBar);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.post);
        this.progressBar = (ProgressBar) findViewById(R.id.progressBar1);    
        this.postText = (EditText) findViewById(R.id.post_area);
        this.trackingView = (TextView) findViewById(R.id.tracking);
        this.confirmButton = (Button) findViewById(R.id.confirm_post);
        confirmButton.setOnClickListener(this);
        this.attachButton = (Button) findViewById(R.id.attach);
        attachButton.setOnClickListener(this);
        this.mentionButton = (Button) findViewById(R.id.choose_at);
        mentionButton.setOnClickListener(this);
        photoView = (ImageView) findViewById(R.id.photo_view);
        photoLayout = findViewById(R.id.photo_layout);
        resizeGroup = (RadioGroup) findViewById(R.id.resize_group);
        removeButton = (Button) findViewById(R.id.remove);
        removeButton.setOnClickListener(this);
        responseReceiver = new ResponseReceiver(this);
        postText.addTextChangedListener(new PostTextWatcher(this));

        // On recreation, the text, reply state and photo size come back from onSaveInstanceState
        // instead of the launch extras, so edits survive a rotation.
        if(savedInstanceState != null) {
            screenName = savedInstanceState.getString("screenName");
            postText.setText(savedInstanceState.getString("text"));
            postText.setHint("What's happening," + 
                    PreferenceManager.getDefaultSharedPreferences(this).getString("currentUser", "") + "?"); 
            statusId = savedInstanceState.getLong("statusId");

            if(statusId != -1)
                confirmButton.setText("Reply");

            photoUri = savedInstanceState.getParcelable("uri");
            photoWidth = savedInstanceState.getInt("photoWidth");
            aspectRatio = savedInstanceState.getFloat("aspectRatio");
        }
        else {
            screenName = getIntent().getStringExtra("screenName");
            // A default of -1 means not a reply, the same as the field's initial value.
            statusId = getIntent().getLongExtra("statusId", -1L);
            quote = getIntent().getStringExtra("quote");

            if(statusId != -1)
                confirmButton.setText("Reply");

            // A mention prefill takes priority over a quote.
            if(screenName != null) {
                postText.setText("@" + screenName + " ");
            } else if (quote != null) {
                postText.setText(quote + " ");
            }
            
            postText.setHint("What's happening,"
                    + PreferenceManager.getDefaultSharedPreferences(this).getString(
                            "currentUser", "") + "?");
        }
        // Puts the cursor after any prefilled or restored text.
        postText.setSelection(postText.length());       
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.post_menu, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when there is text; with an empty editor the activity closes
        // normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && postText.length() != 0) {
            showSaveDraftDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item ends up here: the saved draft replaces the current text, or a toast says
        // there is none.
        String savedDraft = settings.getDraft();

        if(savedDraft != null) {
            postText.setText(savedDraft);
            postText.setSelection(postText.length());
        }
        else {
            Toast.makeText(this, "There is no saved draft.", Toast.LENGTH_LONG).show();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with registration in onResume; responses sent while the activity is paused do not
        // reach this receiver.
        unregisterReceiver(responseReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the keyboard hidden each time the screen comes back.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        final IntentFilter responseFilter = new IntentFilter("com.wellabex.twitter.response");
        // Only broadcasters that hold the named permission can reach this receiver.
        registerReceiver(responseReceiver, responseFilter, "com.wellabex.twitter.permission.RESPONSE", null);
    }    

    @Override
    protected void onSaveInstanceState(Bundle bundle) { 
        // These keys must match the ones read back in onCreate.
        super.onSaveInstanceState(bundle);
        bundle.putString("screenName", screenName);
        bundle.putLong("statusId", statusId);
        bundle.putParcelable("uri", photoUri);
        bundle.putInt("photoWidth", photoWidth);
        bundle.putFloat("aspectRatio", aspectRatio);
        bundle.putString("text", postText.getText().toString());
    }

    /**
     * Holds the activity and touches its views directly, which relies on it being registered only
     * while the activity is resumed.
     */
    public static class ResponseReceiver extends BroadcastReceiver {
        final PostActivity activity;

        public ResponseReceiver(PostActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Hides the spinner on every response, whatever its code.
            activity.progressBar.setVisibility(View.INVISIBLE);

            switch(intent.getIntExtra("what", 0)) {
            // Code 10 matches the post request from sendPost; a non-null echo of the text counts
            // as success and clears the editor.
            case 10:
                final String msg = intent.getStringExtra("postTweet");
                if(msg != null) {
                    Toast.makeText(activity, "Successfully Posted", Toast.LENGTH_LONG).show();
                    activity.postText.setText("");
                }
            default:
                return;
            }
        }
    }
}
