package com.lanlabex.and.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SPUtilsTest {
    @Test
    public void valuesSurviveAnotherInstanceAndRemoveFallsBackToDefault() {
        Context context = RuntimeEnvironment.getApplication();
        SPUtils writer = new SPUtils(context, "box");
        writer.putString("uid", "42");
        writer.putInt("count", 7);
        writer.putBoolean("agreed", true);

        // A second instance with the same name reads what the first wrote.
        SPUtils reader = new SPUtils(context, "box");
        assertEquals("42", reader.getString("uid"));
        assertEquals(7, reader.getInt("count"));
        assertEquals(true, reader.getBoolean("agreed"));

        reader.remove("uid");
        assertFalse(reader.contains("uid"));
        assertEquals("none", reader.getString("uid", "none"));
        // Another name is a separate store: "other" has no "count", so the default 3 comes back.
        assertEquals(3, new SPUtils(context, "other").getInt("count", 3));
    }
}
