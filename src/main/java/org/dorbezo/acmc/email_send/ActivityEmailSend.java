/*
 * Collects a mail address, site name, link count and lifetime from the form, files them as a
 * request in MailRequestDatabase, and offers a message carrying an access-request link to a mail
 * app the user picks. The button's listener calls sendRequest, which checks the fields, writes the
 * database and builds the link from the request id it stored. Then it finishes the screen.
 */
package org.dorbezo.acmc.email_send;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.UUID;

import app.firmware2.MainActivityViewModel;
import app.mailrequest.MailRequestDatabase;

import org.dorbezo.acmc.R;

/**
 * Sends an access request by e-mail: the request is stored in MAIL_REQUESTS under the site's GUID,
 * and the mail carries the link that asks for access with the request id.
 */
public class ActivityEmailSend extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_send);
        findViewById(R.id.email_send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRequest();
            }
        });
    }

    public final void sendRequest() {
        String email = ((EditText) findViewById(R.id.email_address)).getText().toString().trim();
        String site = ((EditText) findViewById(R.id.email_site_name)).getText().toString().trim();
        String links = ((EditText) findViewById(R.id.email_links_number)).getText().toString().trim();
        String ttl = ((EditText) findViewById(R.id.email_ttl)).getText().toString().trim();
        // The site name may be blank; a blank address, link count or lifetime stops here with
        // nothing written.
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(links) || TextUtils.isEmpty(ttl)) {
            Toast.makeText(this, R.string.title_email_fields_required, Toast.LENGTH_LONG).show();
            return;
        }

        UUID guid = MainActivityViewModel.serviceUuid;
        String requestId = UUID.randomUUID().toString();
        MailRequestDatabase database = new MailRequestDatabase(this);
        try {
            // findGuidId answers -1 when the GUID has no row; the row is then added and looked up
            // again so the request can point at its id.
            long guidId = database.findGuidId(guid);
            if (guidId == -1) {
                database.insertGuid(site, guid);
                guidId = database.findGuidId(guid);
            }
            // Parsing comes after the GUID row may have been added. A value such as 99999999999,
            // above the int maximum of 2147483647, throws here, so no request is stored.
            database.insertRequest(requestId, guidId, email, Integer.parseInt(links), Long.parseLong(ttl));
        } catch (NumberFormatException e) {
            Toast.makeText(this, R.string.title_email_fields_required, Toast.LENGTH_LONG).show();
            return;
        } finally {
            // This also runs on the early return, so the database is closed before any mail is
            // composed.
            database.close();
        }

        String link = new Uri.Builder()
                .scheme("https")
                .authority(getString(R.string.title_authority))
                .appendPath("access").appendPath("request")
                .appendQueryParameter("id", requestId)
                .build().toString();
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("message/rfc822")
                .putExtra(Intent.EXTRA_EMAIL, new String[]{email})
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_email_request_subject))
                .putExtra(Intent.EXTRA_TEXT, getString(R.string.title_email_request_body, site, link));
        startActivity(Intent.createChooser(send, getString(R.string.title_email_send)));
        // The screen closes once the chooser starts, whether or not a mail is sent.
        finish();
    }
}
