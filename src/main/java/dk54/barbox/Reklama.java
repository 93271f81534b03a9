/*
 * Fills a full-screen promo from intent extras: two images loaded by Universal Image Loader, a
 * title and a message, three colours and a link button. The extras are read once in onCreate. The
 * button reads "odkazURL" only when clicked and hands it to whichever app handles ACTION_VIEW.
 */
package dk54.barbox;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The promo pop-up that MainActivity opens when the server says "noti". hx1 colours the
 * background, hx2 the texts and hx3 the link button ("#rrggbb"). The button opens odkazURL.
 */
public class Reklama extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reklama);

        // Final so that the click listener below can still read the bundle later.
        final Bundle extras = getIntent().getExtras();

        // The loader must be initialised before displayImage is called. Both image loads then run
        // asynchronously.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext()).build());
        ImageLoader.getInstance().displayImage(extras.getString("urlBg"), (ImageView) findViewById(R.id.reklamaPozadi));
        ImageLoader.getInstance().displayImage(extras.getString("urlImage"), (ImageView) findViewById(R.id.reklamaObrazek));

        // A missing or unparsable colour string makes onCreate throw, so all three hx extras must
        // be sent.
        findViewById(R.id.reklamaLayout).setBackgroundColor(Color.parseColor(extras.getString("hx1")));

        TextView title = (TextView) findViewById(R.id.reklamaTitle);
        TextView message = (TextView) findViewById(R.id.reklamaMessage);
        title.setText(extras.getString("title"));
        message.setText(extras.getString("message"));
        title.setTextColor(Color.parseColor(extras.getString("hx2")));
        message.setTextColor(Color.parseColor(extras.getString("hx2")));

        Button odkaz = (Button) findViewById(R.id.reklamaOdkaz);
        odkaz.setText(extras.getString("odkazButText"));
        odkaz.setBackgroundColor(Color.parseColor(extras.getString("hx3")));
        odkaz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(extras.getString("odkazURL"))));
            }
        });
    }

    public void zavritReklamu(View v) {
        // Closes the promo with the default animation and sets no result.
        finish();
    }
}
