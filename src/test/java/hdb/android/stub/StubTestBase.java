package hdb.android.stub;

import org.junit.ClassRule;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of tests that talk to the stand-in server (stubs/server): plain Robolectric, the server runs while each
 * subclass runs (@RunWith and @ClassRule are both inherited). It lives in the test's sandbox, so the test's
 * StubServer.handle(...), requests() and mails() reach the running copy.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StubTestBase {
    @ClassRule
    public static final ExternalResource STUB_SERVER = new ExternalResource() {
        @Override protected void before() throws Throwable { StubServer.start(); }
        @Override protected void after() { StubServer.stop(); }
    };
}
