package app.data;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.example.hongqingting.MainActivity;

import java.util.function.BooleanSupplier;

/** A bound student of school 10594 in a fresh store, and the bounded wait every test uses. */
public final class DataFixture {
    static final String SERVER = "http://cloud.example:8012/10594/DragonFlyServ/";

    static RunRecordStore boundStudent(String serverPath) {
        RunRecordStore store = new RunRecordStore(RuntimeEnvironment.getApplication());
        MainActivity.store = store;
        // as the bridge's finish() binds a student
        store.saveUserInfo("张三", "10594", "示例体育大学", "110101200301011234", "2021001", "2003-01-01", "男");
        store.saveLoginInfo("2021001", "", "110101200301011234", "", "", "", "1");
        store.updateServerPath(serverPath, "张三");
        store.updateUid("dev1001", "张三");
        return store;
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    // Runs a sync as Pedometer.onResume starts it and returns its result.
    static Object sync(int mode) throws Exception {
        SyncTask task = new SyncTask(mode);
        task.execute(new String[0]);
        waitFor(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);
        return task.get();
    }
}
