/*
 * Checked exception that carries an ErrorCode for a failed load or backup step, optionally with
 * its cause.
 */
package app.override.error;

public class OverrideLoadException extends OverrideException {
	/**
	 * Public and final, so handlers can switch on it directly without a getter.
	 */
	public final ErrorCode errorCode;

	public OverrideLoadException(ErrorCode errorCode) {
		this.errorCode = errorCode;
	}
	public OverrideLoadException(ErrorCode errorCode, Throwable throwable) {
		super(throwable);
		this.errorCode = errorCode;
	}

	public enum ErrorCode {
		ObbIsMissing,
		ObbIsInvalid,
		JniLoadFailed,
		UserDataLoadFailed,
		LegacyUserDataLoadFailed,
		BackupSaveLegacyBackup,
		BackupSaveDatabaseBackup,
	}
}
