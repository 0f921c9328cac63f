package com.mitania.ganesh;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void infoStarts() {
        Info info = Robolectric.buildActivity(Info.class).setup().get();
        assertNotNull(info.findViewById(R.id.setas));
    }
}
