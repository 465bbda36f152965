/*
 * Starts the app for Robolectric tests with Fresco rebuilt so that image loading runs on the JVM
 * without native libraries.
 */
package com.syrimex.myss.base;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.soloader.SoLoader;

/** Robolectric's application (picked by name): Fresco without native libraries, then the app's own start. */
public class TestBaseApplication extends BaseApplication {
    @Override
    public void onCreate() {
        // Test mode is set before super.onCreate(), so any SoLoader use during the app's own start
        // already runs in test mode.
        SoLoader.setInTestMode();
        super.onCreate();
        // Shutting down first lets the initialize below replace any pipeline set up during
        // super.onCreate().
        Fresco.shutDown();
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build());
    }
}
