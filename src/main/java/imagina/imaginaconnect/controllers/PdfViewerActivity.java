/*
 * Displays a PDF kept in the app's private files directory, under the name that
 * Tools.guessFileName derives from the "url" intent extra. Work starts in
 * onLocalizationRepositoryLoaded rather than onCreate. A missing extra or an underivable name ends
 * the screen with a short error toast.
 */
package imagina.imaginaconnect.controllers;

import android.view.MenuItem;
import android.widget.Toast;

import com.lidong.pdf.PDFView;

import imagina.imaginaconnect.R;
import imagina.imaginaconnect.ressources.Tools;
import imagina.imaginaconnect.ressources.localization.LocalizationActivity;

import java.io.File;

public class PdfViewerActivity extends LocalizationActivity {

    public PdfViewerActivity() {
        super(R.layout.activity_pdf_viewer);
    }

    @Override
    protected void onLocalizationRepositoryLoaded() {
        // Get file url
        String url = getIntent().getStringExtra("url");

        // Verify file url
        if (url == null) {
            Toast.makeText(this, R.string.error_try_later, Toast.LENGTH_SHORT).show();
            finish();
            // Without this return the null url would reach Tools.guessFileName and the viewer
            // setup below.
            return;
        }

        // Initialize PDF viewer
        PDFView pdfView = findViewById(R.id.pdfView);

        // Enable swipe
        pdfView.enableSwipe(true);

        // Guess file name
        String fileName = Tools.guessFileName(url);
        // A null name means no local file can be located, so the screen closes instead of loading.
        if (fileName == null) {
            Toast.makeText(this, R.string.error_try_later, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Load file
            pdfView.fromFile(new File(getFilesDir(), fileName)).load();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Verify home button
        if (item.getItemId() == android.R.id.home) {
            // The toolbar home button reports RESULT_CANCELED to the caller before closing.
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
