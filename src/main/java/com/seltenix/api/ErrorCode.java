/*
 * Maps numeric status codes to named constants and back. Each constant stores its integer, and a
 * static map built once when the class loads lets get turn a raw code into its constant.
 */
package com.seltenix.api;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ErrorCode {
    KVERR_Success(0),
    KVERR_DLLNotFound(1),
    KVERR_OutOfCore(2),
    KVERR_processCancelled(3),
    KVERR_badInputStream(4),
    KVERR_badOutputType(5),
    KVERR_General(6),
    KVERR_FormatNotSupported(7),
    KVERR_PasswordProtected(8),
    KVERR_ADSNotFound(9),
    KVERR_AutoDetFail(10),
    KVERR_AutoDetNoFormat(11),
    KVERR_ReaderInitError(12),
    KVERR_NoReader(13),
    KVERR_CreateOutputFileFailed(14),
    KVERR_CreateTempFileFailed(15),
    KVERR_ErrorWritingToOutputFile(16),
    KVERR_CreateProcessFailed(17),
    KVERR_WaitForChildFailed(18),
    KVERR_ChildTimeOut(19),
    KVERR_ArchiveFileNotFound(20),
    KVERR_ArchiveFatalError(21),
    KVError_OpenStreamFailure(22),
    KVError_InterfaceFunctionNotFound(23),
    KVError_InputFileNotFound(24),
    KVError_OpenOutputFileFailed(25),
    KVError_MemoryLeak(26),
    KVError_MemoryOverwrite(27),
    KVError_GPF(28),
    KVError_OopCore(29),
    KVError_KVoopLogFailed(30),
    KVError_OverNestedFileLimit(31),
    KVError_PSTAccessFailed(32),
    KVError_PasswordRequired(33),
    KVError_InvalidArgs(34),
    KVError_ReaderUsageDenied(35),
    KVError_OopBadConfig(36),
    KVError_OopBrokenPipe(37),
    KVError_OopPipeOEF(38),
    KVError_IPCTimeOut(39),
    KVError_InvalidOopDriverSignature(40),
    KVError_InvalidOopServiceSignature(41),
    KVError_ZeroFile(42),
    KVError_CompressionNotSupported(43),
    KVError_Last(44);

	private int m_errorCode;
    /**
     * Keyed by getCode and filled in the static block, because an enum constructor may not refer
     * to this non-constant static field. All 45 codes are distinct, so no entry overwrites
     * another.
     */
    private static final Map<Integer,ErrorCode> lookup
            = new HashMap<Integer,ErrorCode>();

    static {
        for (ErrorCode s : EnumSet.allOf(ErrorCode.class))
            lookup.put(s.getCode(), s);
    }

	ErrorCode(int errorCode)
	{
		m_errorCode = errorCode;
	}

    public int getCode() { return m_errorCode; }

    /**
     * Looks up a raw code: get(20) returns KVERR_ArchiveFileNotFound, while an int with no
     * constant, such as 45 or -1, yields null, so callers must check the result before using it.
     */
    public static ErrorCode get(int i)
    {
        return lookup.get(i);
    }

}
