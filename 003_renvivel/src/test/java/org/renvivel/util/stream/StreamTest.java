package org.renvivel.util.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StreamTest {

    /** Built as the schedulers build theirs: a cross-over at the bottom, a holding task on top. */
    private Stream newStream() {
        Stream stream = new Stream();
        stream.push(new Module(new CrossOverTask(), new SystemPassThroughTask()));
        stream.push(new Module(new PassThroughTask(), new HoldingTask()));
        return stream;
    }

    @Test
    public void systemMessagesComeBackUpAndUserMessagesAreDropped() {
        Stream stream = newStream();
        stream.open();
        stream.put(new Message(Message.MSG_USER));
        stream.put(new Message(Message.MSG_SHUTDOWN));
        Message back = stream.get(5);
        assertEquals(Message.MSG_SHUTDOWN, back.getMessageType());
        assertNull(stream.get(1));
        stream.close();
    }

    @Test(expected = IllegalStateException.class)
    public void modulesCannotBePushedOnAnOpenStream() {
        Stream stream = newStream();
        stream.open();
        try {
            stream.push(new Module(new PassThroughTask(), null));
        } finally {
            stream.close();
        }
    }
}
