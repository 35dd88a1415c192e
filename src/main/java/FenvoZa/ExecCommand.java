/*
 * Runs a remote command on a session channel and feeds it standard input. sendRequests asks for an
 * optional pseudo-terminal, issues the "exec" request and rewinds the state machine. processState
 * then walks states 0 to 3: take a request id, forward the stdIn stream, forward the contents of
 * the configured stdin file, then send EOF and wait for the channel to close. In synchronous mode
 * one processState call loops through every step and rethrows any stored error. In async mode each
 * poll advances one chunk, and finish reports completion through the session.
 */
package FenvoZa;

import java.io.FileInputStream;
import java.io.IOException;

class ExecCommand extends ExecutableBase
{
    /**
     * Opened from getStdInFile once stdIn is drained, then read in 16384-byte chunks; it is closed
     * and set to null at end of file or on any failure.
     */
    private FileInputStream stdInFile = null;

    public ExecCommand(String command)
    {
        super(command);

        setInterrupted(false);
    }

    @Override
    public void reset()
    {
        setInterrupted(false);
        super.reset();
    }

    @Override
    public void sendRequests(ActionRecorder recorder)
    {
        super.sendRequests(recorder);
        // The pty request, when wanted, is queued ahead of the exec request.
        if(isPtyRequested())
            recorder.requestPty(this, getTerminalType(), getTerminalWidth(), getTerminalHeight(),
                    getTerminalResolution(), getTerminalModes());
        recorder.sendRequest(this, "exec", getCommand());
        setFinished(false);
        // Rewinding to state 0 makes the next processState call start a fresh run: clear the
        // error, take a request id, then forward input.
        state = 0;
    }

    @Override
    public void attach(BaseSession baseSession)
    {
        super.attach(baseSession);
    }

    @Override
    public void poll()
    {
        // Poll does nothing until a direct processState call has taken the state-0 step. After
        // that, each poll forwards at most one chunk of input, or finishes the run once state 3 is
        // reached.
        if(async && state != 0)
            processState();
    }

    public String processState()
    {
        // In synchronous mode this loop repeats until state 3 has been handled; in async mode the
        // body runs once per call.
        do
        {
            // Leaving this labelled block with break step skips the rest of the current step but
            // still reaches the state-3 check below.
            step:
            {
                try
                {
                    // A stored error from an earlier step is rethrown so that the catch below ends
                    // the run through state 3.
                    if(state != 0 && error != null)
                        throw error;
                    switch(state)
                    {
                    case 0:
                        error = null;
                        if(async)
                            requestId = session.nextRequestId();
                        state = 1;
                        break step;

                    case 1:
                        // Forward pending standard input first.
                        if(stdIn != null)
                            try
                            {
                                byte buffer[] = new byte[16384];
                                int count;
                                // Each pass forwards at most one chunk and stays in state 1; only
                                // a read returning 0 or -1 moves on to the file. For example,
                                // 40000 bytes of input take three passes (16384, 16384, 7232) plus
                                // one that finds the end.
                                if((count = stdIn.read(buffer, 0, buffer.length)) > 0)
                                {
                                    send(buffer, 0, count);
                                    break step;
                                }
                            }
                            catch(IOException ioe)
                            {
                                throw new ProtocolException(305, "Could not send std in to executing command: " + ProtocolException.describe(ioe));
                            }
                        if(!StringUtil.isNullOrEmpty(getStdInFile()))
                            try
                            {
                                stdInFile = new FileInputStream(getStdInFile());
                                session.logDebug("[StdInFile] Start sending \"" + stdInFileName + "\".");
                                bytesSent = 0L;
                            }
                            catch(Exception ex)
                            {
                                throw new ProtocolException(305, "An I/O exception has occurred: " + ProtocolException.describe(ex));
                            }
                        // State 2 keeps later passes from reopening the file, and falling out of
                        // the switch sends the first file chunk at once.
                        state = 2;
                        break;

                    case 2:
                        break;

                    default:
                        break step;
                    }
                    // Uses the same chunking as stdIn; bytesSent grows per chunk for the debug
                    // log, e.g. 16384, then 32768.
                    if(stdInFile != null)
                    {
                        try
                        {
                            byte buffer[] = new byte[16384];
                            int count;
                            if((count = stdInFile.read(buffer, 0, buffer.length)) > 0)
                            {
                                send(buffer, 0, count);
                                bytesSent += count;
                                session.logDebug("[StdInFile] " + bytesSent + " bytes sent for \"" + stdInFileName + "\".");
                                break step;
                            }
                            session.logDebug("[StdInFile] Finish sending \"" + stdInFileName + "\".");
                        }
                        catch(IOException ioe)
                        {
                            throw new ProtocolException(305, "An I/O exception has occurred: " + ProtocolException.describe(ioe));
                        }
                        try
                        {
                            stdInFile.close();
                        }
                        catch(Exception ignored) { }
                        stdInFile = null;
                    }
                    // Also reached when no file is configured, so state 3 follows as soon as stdIn
                    // is drained.
                    stdInFileName = "";
                    state = 3;
                }
                catch(Exception ex)
                {
                    // Any failure closes the file, wraps non-protocol exceptions, reports the
                    // error with the request id, and still moves to state 3 so EOF is sent and the
                    // channel closed.
                    try
                    {
                        stdInFile.close();
                    }
                    catch(Exception ignored) { }
                    stdInFile = null;
                    if(ex instanceof ProtocolException)
                        error = (ProtocolException)ex;
                    else
                        error = new ProtocolException(ex);
                    session.fireError(requestId, error.getCode(), error.getMessage());
                    state = 3;
                }
            }
            // Ends a run: signal end of input, block until the channel closes, then rewind to
            // state 0 and leave the loop in either mode.
            if(state == 3)
            {
                sendEof();
                waitForExit();
                state = 0;
                break;
            }
        } while(!async);
        // Synchronous callers get the stored error thrown; async callers get the request id and
        // learn of errors through fireError and finish.
        if(!async && error != null)
            throw error;
        else
            return requestId;
    }

    public void waitForExit()
    {
        // Drives incoming traffic until the channel closes; the second closed check keeps a
        // disconnect that follows the exit from being reported as a failure.
        while(!isClosed()) 
        {
            session.processIncoming();
            if(isClosed())
                break;
            if(!session.isConnected())
                throw new ProtocolException(1001, "Command execution failed: server disconnected before the process exited.");
        }
        try
        {
            // A failure while closing is reported rather than thrown, so processState can still
            // rewind to state 0.
            closeChannel();
        }
        catch(ProtocolException pe)
        {
            session.fireError(requestId, pe.getCode(), pe.getMessage());
        }
    }

    @Override
    public void finish()
    {
        setFinished(true);
        if(async)
        {
            // With no error, completion is reported with code 0, an empty message and the
            // command's exit status.
            int code = error != null ? error.getCode() : 0;
            String message = error != null ? error.getMessage() : "";
            session.fireCompleted(requestId, code, message, getExitStatus());
        }
        IoUtil.closeQuietly(handle);
        release();
    }
}
