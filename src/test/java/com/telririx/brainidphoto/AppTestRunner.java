package com.telririx.brainidphoto;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner of the app's host: the two JNI classes stay uninstrumented, so that their
 * System.loadLibrary and native methods reach the libraries the build compiled (target/native).
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Robolectric leaves these two classes as compiled, so it does not replace their native
        // methods and their library loading runs for real.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotInstrumentClass("com.telririx.photolib.fliter.BeautyProcessing")
                .doNotInstrumentClass("com.telririx.brainidphoto.utils.CloudNativeUtils")
                .build();
    }
}
