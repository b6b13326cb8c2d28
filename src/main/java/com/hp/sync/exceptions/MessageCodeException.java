/*
 * Base runtime exception whose message text comes from MessageCodeManager for a message code and,
 * when format arguments are given, is filled in with MessageFormat. The code and a private copy of
 * the arguments stay available to handlers.
 */
package com.hp.sync.exceptions;

import com.hp.sync.util.MessageCodeManager;

import java.text.MessageFormat;
import java.util.Arrays;

public class MessageCodeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

    private final MessageCode messageCode;
    private String[] args;

    public MessageCodeException(MessageCode messageCode) {
        super(MessageCodeManager.getString(messageCode));

        this.messageCode = messageCode;
    }

    public MessageCodeException(MessageCode messageCode, Exception innerException) {
        super(MessageCodeManager.getString(messageCode), innerException);

        this.messageCode = messageCode;
    }

    public MessageCodeException(MessageCode messageCode, String[] args) {
        // A null or empty array keeps the looked-up text as is; otherwise placeholders are filled,
        // e.g. pattern "Device {0} missing" with {"x1"} gives "Device x1 missing".
        super(args == null || args.length == 0 ? MessageCodeManager.getString(messageCode)
                : getConcatenatedMessage(MessageCodeManager.getString(messageCode), args));

        this.messageCode = messageCode;
        // Copied here and again in getArgs, so neither the caller's array nor a returned one can
        // change the stored arguments.
        this.args = args == null ? null : Arrays.copyOf(args, args.length);
    }

    public MessageCodeException(MessageCode messageCode, String[] args, Exception innerException) {
        super(args == null || args.length == 0 ? MessageCodeManager.getString(messageCode)
                : getConcatenatedMessage(MessageCodeManager.getString(messageCode), args), innerException);

        this.messageCode = messageCode;
        this.args = args == null ? null : Arrays.copyOf(args, args.length);
    }

    private static String getConcatenatedMessage(String patten, String[] args) {
        MessageFormat formatter = new MessageFormat(patten);

        return formatter.format(args);
    }

    public MessageCode getMessageCode() {
        return this.messageCode;
    }

    public String[] getArgs() {
        return this.args == null ? null : Arrays.copyOf(this.args, this.args.length);
    }
}
