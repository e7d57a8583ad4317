/*
 * Screen with one button that returns a file reference to whichever activity started it. The tap
 * builds an Intent whose data points at a fixed file path, sets it as the RESULT_OK result and
 * finishes. From Android N the data is a FileProvider content URI, with the package name as
 * authority and read permission granted. Earlier versions get a plain file URI.
 */
package com.fenvolio.launcherlibrary.page.folder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.fenvolio.launcherlibrary.R;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public final class FolderActivity
    extends Activity
{
    @Override
    protected void onCreate(@Nullable
    Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_folder);
        this.findViewById(R.id.choiceBtn).setOnClickListener(new View.OnClickListener(){
            
            @Override
            public final void onClick(View it) {
                Intent intent = new Intent();
                // From Android N, a file URI handed to another app through an Intent raises
                // FileUriExposedException, so only older versions use Uri.fromFile.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    // getUriForFile needs a provider declared with this authority and throws
                    // IllegalArgumentException when the file lies outside that provider's
                    // configured paths.
                    Uri uri = FileProvider.getUriForFile(FolderActivity.this, FolderActivity.this.getPackageName(), new File("xxxxxxxxx"));
                    intent.setData(uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                else
                {
                    intent.setData(Uri.fromFile(new File("xxxxxxxxx")));
                }
                FolderActivity.this.setResult(RESULT_OK, intent);
                FolderActivity.this.finish();
            }
        });
    }
}
