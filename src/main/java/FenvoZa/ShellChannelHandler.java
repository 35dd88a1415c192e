/*
 * Runs a command over an interactive shell channel and detects completion by watching the output
 * for a prompt. open requests a pseudo-terminal if set, starts the shell and, when a prompt is
 * configured, waits for the first prompt, then clears the buffer and match flag. runScript writes
 * the command and waits for the prompt to appear again. Channel data passes the optional filter
 * into onStdout, which buffers it, answers login and password prompts and sets the prompt-matched
 * flag. In async mode, each runScript call performs one step and reports completion; in sync mode
 * it loops until done and throws any recorded error.
 */
package FenvoZa;

import java.util.regex.Pattern;

class ShellChannelHandler extends ExecutableBase {
    /**
     * Login and password prompts are matched against the end of the buffered output and answered
     * with their response; an empty array disables a prompt, since matchesPrompt never matches an
     * empty one.
     */
    private byte[] loginPromptMatch = ExecutableBase.EMPTY_BYTES;
    private byte[] loginResponse = ExecutableBase.EMPTY_BYTES;
    private byte[] passwordPromptMatch = ExecutableBase.EMPTY_BYTES;
    private byte[] passwordResponse = ExecutableBase.EMPTY_BYTES;
    /**
     * The command counts as finished when the output ends with these bytes or matches promptText
     * as a case-insensitive regex; with both empty, nothing is buffered and no prompt is awaited.
     */
    private byte[] promptMatchBytes = ExecutableBase.EMPTY_BYTES;
    private String promptText = "";
    private ByteStore buffer = new ByteStore();
    /**
     * Applied to stdout and stderr channel data before it is handled; null passes the data through
     * unchanged.
     */
    private DataFilter filter = null;

    public ShellChannelHandler(String command) {
        super(command);
    }

    public void setLoginPromptMatch(byte[] value) {
        loginPromptMatch = value;
    }

    public void setLoginResponse(byte[] value) {
        loginResponse = value;
    }

    public void setPasswordPromptMatch(byte[] value) {
        passwordPromptMatch = value;
    }

    public void setPasswordResponse(byte[] value) {
        passwordResponse = value;
    }

    public void setPromptMatchBytes(byte[] value) {
        promptMatchBytes = value;
    }

    public void setPromptText(String value) {
        promptText = value;
    }

    public byte[] getLoginPromptMatch() {
        return loginPromptMatch;
    }

    public byte[] getLoginResponse() {
        return loginResponse;
    }

    public byte[] getPasswordPromptMatch() {
        return passwordPromptMatch;
    }

    public byte[] getPasswordResponse() {
        return passwordResponse;
    }

    public byte[] getPromptMatchBytes() {
        return promptMatchBytes;
    }

    public String getPromptText() {
        return promptText;
    }

    public ByteStore getBuffer() {
        return buffer;
    }

    public void setFilter(DataFilter value) {
        filter = value;
    }

    public DataFilter getFilter() {
        return filter;
    }

    @Override
    public void reset() {
        // Restores an 80x24 vt100 pseudo-terminal without echo or terminal modes and clears every
        // prompt setting and the buffer; the filter is not touched.
        setRequestPty(true);
        setTerminalType("vt100");
        setColumns(80);
        setRows(24);
        setEcho(false);
        setTerminalModes(EMPTY_BYTES);

        loginPromptMatch = EMPTY_BYTES;
        loginResponse = EMPTY_BYTES;
        passwordPromptMatch = EMPTY_BYTES;
        passwordResponse = EMPTY_BYTES;
        promptMatchBytes = EMPTY_BYTES;
        promptText = "";

        buffer.reset();

        super.reset();
    }

    @Override
    public void open(ActionRecorder recorder) {
        super.open(recorder);

        if (isPtyRequested()) {
            recorder.requestPty(this, getTerminalType(), getColumns(), getRows(), getPixelWidth(),
                StringUtil.toText(getTerminalModes()));
        }

        recorder.sendRequest(this, "shell", null);

        if ((promptMatchBytes.length > 0)
            || ((promptText != null) && (promptText.length() > 0))) {

            client.waitForPrompt(() -> isPromptMatched(), () -> isClosed());
        }

        // Clears the flag and buffer so the initial prompt does not count as the end of the
        // command; state 0 makes the next runScript send the command.
        setPromptMatched(false);
        getBuffer().reset();

        state = 0;
    }

    @Override
    public void copyFrom(BaseSession sourceSession) {
        // Copies references, so the buffer and filter objects are shared with the source; the cast
        // requires the source to be a ShellChannelHandler.
        loginPromptMatch = ((ShellChannelHandler) sourceSession).loginPromptMatch;
        loginResponse = ((ShellChannelHandler) sourceSession).loginResponse;
        passwordPromptMatch = ((ShellChannelHandler) sourceSession).passwordPromptMatch;
        passwordResponse = ((ShellChannelHandler) sourceSession).passwordResponse;
        promptMatchBytes = ((ShellChannelHandler) sourceSession).promptMatchBytes;
        promptText = ((ShellChannelHandler) sourceSession).promptText;
        buffer = ((ShellChannelHandler) sourceSession).buffer;
        filter = ((ShellChannelHandler) sourceSession).filter;

        super.copyFrom(sourceSession);
    }

    @Override
    public void execute() {
        if (asyncMode) {
            runScript();
        }
    }

    public String runScript() throws ProtocolException {

        // State 0 sends the command, 2 waits for the prompt and 3 finishes. The state persists
        // between calls, so in async mode the loop body runs once per call.
        do {
            try {
                switch (state) {
                    case 0:
                        // send the command
                        if (!StringUtil.isNullOrEmpty(getCommand())) {
                            if (asyncMode) {
                                requestId = client.nextRequestId();
                            }

                            byte[] outbuf = StringUtil
                                .toBytes(getCommand());
                            write(outbuf, 0, outbuf.length);
                            // The command is written as given, with no line ending added, unlike
                            // the login and password responses.
                            state = 2;
                        } else if (!asyncMode) {
                            // In async mode an empty command leaves the state at 0, so the call
                            // returns without reporting completion.
                            state = 3; // no command: nothing to run
                        }

                        break;

                    case 2:
                        // wait for the prompt, if one is expected
                        if ((promptMatchBytes.length > 0)
                            || ((promptText != null) && (promptText.length() > 0))) {

                            // Sync mode blocks here until onStdout sets the flag; async mode waits
                            // for data once and stays in state 2 until a later call sees the
                            // match.
                            do {
                                client.waitForData();
                            } while ((!asyncMode) && (!isPromptMatched()));

                            if (isPromptMatched()) {
                                state = 3;
                            }
                        } else {
                            state = 3;
                        }

                        break;
                }
            } catch (Exception e) {
                // Any failure is stored as a ProtocolException, reported against requestId, and
                // ends the run through state 3.
                if (e instanceof ProtocolException) {
                    lastError = ((ProtocolException) e);
                } else {
                    lastError = new ProtocolException(e);
                }

                client.reportError(requestId, lastError.getCode(), lastError
                    .getMessage());

                state = 3;
            }

            // state 3: the run has finished
            if (state == 3) {
                // Completion reports the last error's code and message, or 0 and an empty message,
                // together with the exit status.
                if (asyncMode) {
                    int errorCode = 0;
                    String errMsg = "";

                    if (lastError != null) {
                        errorCode = lastError.getCode();
                        errMsg = lastError.getMessage();
                    }

                    client.reportComplete(requestId, errorCode, errMsg, getExitStatus());

                    setResult("");
                }

                state = 0;
                break;
            }

        } while (!asyncMode);

        // Sync callers get the stored error as an exception; async callers see it only through
        // reportError and reportComplete.
        if ((!asyncMode) && (lastError != null)) {
            throw lastError;
        }

        return requestId;
    }

    @Override
    public void onStderr(byte[] data) {
        if (client != null) {
            client.reportStderr(requestId, this, data);
        }
    }

    @Override
    public void onStdout(byte[] data) {
        super.onStdout(data);

        // must match prompt to finish
        if ((promptMatchBytes.length > 0)
            || ((promptText != null) && (promptText.length() > 0))) {

            buffer.append(data);

            // Login is checked first, then password, then the command prompt; a login or password
            // match sends its response and leaves the prompt flag unchanged for that chunk.
            if (matchesPrompt(buffer.getBytes(), loginPromptMatch)) {
                send(normalizeLine(loginResponse));
            } else if (matchesPrompt(buffer.getBytes(), passwordPromptMatch)) {
                send(normalizeLine(passwordResponse));
            } else {
                setPromptMatched(matchesPrompt(buffer
                    .getBytes(), promptMatchBytes)
                    || matchesRegex(buffer.getBytes(), promptText));
            }

            buffer.consume(data);
        }
    }

    @Override
    public void onChannelData(TlsBuffer s) {
        byte[] data = s.readBytes();

        if (filter != null) {
            data = filter.apply(data);
        }

        onStdout(data);
    }

    @Override
    public void onExtendedData(TlsBuffer s) {
        // Only type 1 is read and forwarded; any other type is reported as error 304, and its
        // payload is not read.
        int extDataType = s.readInt();

        // type 1 is stderr
        if (extDataType == 1) {
            byte[] data = s.readBytes();

            if (filter != null) {
                data = filter.apply(data);
            }

            onStderr(data);
        } else {
            client.reportError(requestId, 304,
                "Unexpected channel extended data type: " + extDataType
                    + ".");
        }
    }

    private byte[] normalizeLine(byte[] bMsg) {
        String line = StringUtil.toText(bMsg);

        // For example, a response "user" becomes "user" plus the line ending, while one that
        // already ends with it is sent unchanged.
        if (!line.endsWith(getLineEnding())) {
            line += getLineEnding();
        }

        return StringUtil.toBytes(line);
    }

    private boolean matchesPrompt(byte[] bInput, byte[] bPrompt) {

        if (bPrompt.length <= 0) {
            return false;
        }

        boolean matches = ByteStore.endsWith(bInput, bPrompt);

        if (!matches) {
            // retry the match with trailing spaces removed
            int promptLen = bInput.length;

            // For output "host$ " with prompt "host$", the suffix test fails, one trailing space
            // is dropped so promptLen is 5, and the 5-byte copy matches; output with no trailing
            // space, or only spaces, is not retried.
            for (int i = promptLen; i > 0; i--) {
                if (bInput[i - 1] == ' ') {
                    promptLen--;
                } else {
                    break;
                }
            }

            if ((promptLen > 0) && (promptLen < bInput.length)) {
                byte[] trimmedBytes = new byte[promptLen];
                System.arraycopy(bInput, 0, trimmedBytes, 0,
                    promptLen);

                matches = ByteStore.endsWith(trimmedBytes, bPrompt);
            }
        }

        return matches;
    }

    private boolean matchesRegex(byte[] bInput, String regex) {

        if (regex != null && regex.length() > 0) {
            // The pattern is compiled on every call and applied case-insensitively to the whole
            // buffered text.
            RegexPattern regexp = new RegexPattern(regex,
                Pattern.CASE_INSENSITIVE);

            return regexp.find(StringUtil.toText(bInput));
        } else {
            return false;
        }
    }
}
