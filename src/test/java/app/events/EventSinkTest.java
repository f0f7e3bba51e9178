package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.pelnemex.lightpdf.storage.StorageUtil;

import app.core.logrecord.LogRecordManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EventSinkTest {

    @Test
    public void eventJsonCarriesNameAndItemsAndTheAppLogsIt() throws Exception {
        EventSink sink = new EventSink();
        sink.notifyName("loginFailed");
        sink.notifyItems(Arrays.asList(new EventSink.Payload("__loginMethod__", "email"),
                new EventSink.Payload("__causeOfFailure__", "-205")));
        String json = new Gson().toJson(sink);
        assertEquals("{\"name\":\"loginFailed\",\"items\":[{\"id\":\"__loginMethod__\",\"name\":\"email\"},"
                + "{\"id\":\"__causeOfFailure__\",\"name\":\"-205\"}]}", json);

        LogRecordManager.getInstance().with("LogRecord").setValue(json);

        StringBuilder log = new StringBuilder();
        for (File file : new File(StorageUtil.logPath).listFiles()) {
            log.append(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        }
        assertTrue(log.toString(), log.toString().contains("/LogRecord: " + json));
    }
}
