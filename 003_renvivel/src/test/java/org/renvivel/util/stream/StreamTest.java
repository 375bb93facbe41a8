/*
 * Checks the message stream framework. A Stream built from pushed Modules passes messages put on
 * it through its tasks and back out through get. ProcessingTask subclasses must still close after
 * their process step fails or is still running. The latches make the test thread wait until
 * process has been entered before it calls close.
 */
package org.renvivel.util.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.concurrent.CountDownLatch;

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
        // Opened before any message goes in. Pushing is allowed only before open, as the next test
        // checks.
        stream.open();
        stream.put(new Message(Message.MSG_USER));
        stream.put(new Message(Message.MSG_SHUTDOWN));
        // get takes a wait bound and returns null when nothing comes back. Only the shutdown
        // message returns, so the second get gives null.
        Message back = stream.get(5);
        assertEquals(Message.MSG_SHUTDOWN, back.getMessageType());
        assertNull(stream.get(1));
        stream.close();
    }

    @Test(expected = IllegalStateException.class)
    public void modulesCannotBePushedOnAnOpenStream() {
        Stream stream = newStream();
        stream.open();
        // close runs in finally so the opened stream is closed even though push throws the
        // expected exception.
        try {
            stream.push(new Module(new PassThroughTask(), null));
        } finally {
            stream.close();
        }
    }

    @Test(timeout = 10000)
    public void aTaskWhoseProcessingFailsCanStillBeClosed() throws Exception {
        final CountDownLatch processing = new CountDownLatch(1);
        ProcessingTask task = new ProcessingTask("Failing", 1, 0) {
            protected boolean canProcessMessage(Message message) {
                return true;
            }
            // Throws only for a non-empty list, right after counting down, so close is reached
            // just after the task's processing failed.
            protected void process(List<Message> messageList) {
                if (!messageList.isEmpty()) {
                    processing.countDown();
                    throw new IllegalStateException("processing failed");
                }
            }
        };
        // The next task is set before open.
        task.setNextTask(new TerminatingTask());
        task.open();
        task.put(new Message(Message.MSG_USER));
        processing.await();
        task.close();
    }

    @Test(timeout = 10000)
    public void aShutdownTakenWhileTheTaskIsClosingDoesNotDeadlock() throws Exception {
        final CountDownLatch processing = new CountDownLatch(1);
        ProcessingTask task = new ProcessingTask("Slow", 1, 0) {
            protected boolean canProcessMessage(Message message) {
                // Only user messages are processed, so the shutdown put after the user message
                // reaches the task while process is still sleeping.
                return message.getMessageType() == Message.MSG_USER;
            }
            protected void process(List<Message> messageList) {
                if (!messageList.isEmpty()) {
                    messageList.clear();
                    processing.countDown();
                    try {
                        // Sleeps far longer than the 10000 ms timeout, so the test passes only if
                        // close does not wait for this call to finish.
                        Thread.sleep(60000);
                    } catch (InterruptedException e) {
                        // the task goes on with its next message
                    }
                }
            }
        };
        task.setNextTask(new TerminatingTask());
        task.open();
        task.put(new Message(Message.MSG_USER));
        task.put(new Message(Message.MSG_SHUTDOWN));
        processing.await();
        task.close();
    }
}
