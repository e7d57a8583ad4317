package com.fenvolio.launcherlibrary.page.folder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;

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
        ((Button) this.findViewById(R.id.choiceBtn)).setOnClickListener((View.OnClickListener) (new View.OnClickListener(){
            
            @Override
            public final void onClick(View it) {
                Intent intent = new Intent();
                if (Build.VERSION.SDK_INT >= 24)
                {
                    Uri uri = FileProvider.getUriForFile((Context) FolderActivity.this, FolderActivity.this.getPackageName(), new File("xxxxxxxxx"));
                    intent.setData(uri);
                    intent.addFlags(1);
                }
                else
                {
                    intent.setData(Uri.fromFile(new File("xxxxxxxxx")));
                }
                FolderActivity.this.setResult(-1, intent);
                FolderActivity.this.finish();
            }
        }));
    }
    
    public FolderActivity() {
        super();
    }
}
