package com.pridaza.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.print.PrintHelper;

import java.io.FileNotFoundException;

public class PrintDialogActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PrintHelper printHelper = new PrintHelper(this);
        printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        try {
            printHelper.printBitmap(getIntent().getStringExtra("title"), getIntent().getData());
        } catch (FileNotFoundException e) {
            Log.w("PrintDialogActivity", "Image to print not found: " + getIntent().getStringExtra("path"), e);
        }
        finish();
    }
}
