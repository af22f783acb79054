package com.qualedex.example;

import android.os.Bundle;

import com.qualedex.utils.BaseMainActivity;
import com.qualedex.utils.ConfigUtils;

/** Plays the game's main activity: products whose id starts with "coins" are consumed, the others kept. */
public class ExampleGameActivity extends BaseMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // JobsTest expects this config to leave USE_AMPLITUDE on and IS_SUBSCRIPTION off.
        super.onCreate(savedInstanceState, new ConfigUtils.ProjectConfig(null, false, true));
    }

    @Override
    public boolean isConsumable(String sku) {
        // A null sku throws. "coins_100" is consumable and "gallery" is not.
        return sku.startsWith("coins");
    }

    @Override
    public boolean isNotConsumable(String sku) {
        return !isConsumable(sku);
    }

    @Override
    protected void runOnGLThread(Runnable task) {
        // Runs the task at once on the calling thread rather than queueing it.
        task.run();
    }
}
