// Stand-in for the game's native (C++) side: Robolectric shadow of UtilActivity's nativeResponse... natives.
// It prints each answer as the native code would receive it, and keeps them for tests to read.
package com.qualedex.example;

import com.qualedex.utils.UtilActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Implements(UtilActivity.class)
public class NativeGameShadow extends ShadowActivity {
    public static final List<String> answers = new ArrayList<>();

    @Implementation
    protected static void nativeResponse(int type, int code) {
        answer(type, code);
    }

    @Implementation
    protected static void nativeResponseBilling(int type, int code, String sku) {
        answer(type, code, sku);
    }

    @Implementation
    protected static void nativeResponseRequestData(int type, int code, Object[] data) {
        answer(type, code, Arrays.asList(data));
    }

    @Implementation
    protected static void nativeResponseSubscriptionPurchase(int type, int code, String sku, String json) {
        answer(type, code, sku, json);
    }

    @Implementation
    protected static void nativeResponseOnDemand(int type, int code, String name) {
        answer(type, code, name);
    }

    private static void answer(Object... values) {
        String answer = Arrays.toString(values);
        System.out.println("native <- " + answer);
        answers.add(answer);
    }
}
