/*
 * Describes the outcome of an authentication call as an immutable value: a status flag, an
 * optional content object, and an integer error code with a message. Results are assembled through
 * the nested Builder, usually through the static success and failure factories, and read back
 * through getters and isSuccess. The eAuthError enum pairs each error name with an integer code.
 * The two GetErrorCode helpers turn either an enum constant or a loosely formatted error string
 * into that integer.
 */
package com.minoza.nauth;

public class NAuthResult {
	/**
	 * API_FAILED is 0, which is also the int default, so a result built without calling status()
	 * counts as failed.
	 */
	public static final int API_FAILED = 0;
	public static final int API_SUCCESS = 1;

	/**
	 * Fields are assigned only in the constructor from a Builder and have no setters, so a result
	 * never changes after build().
	 */
	private int mStatus;
	private Object mContent;
	private int mErrorCode;
	private String mErrorMsg;

	/**
	 * Every string value equals its constant's name, which GetErrorCode(String) relies on for
	 * matching. Codes 0 to 78 run in declaration order, and the remaining constants use negative
	 * codes.
	 */
	public enum eAuthError {
		None(0,"None"),
		Unimplemented(-1,"Unimplemented"),
		Failure 		(1,"Failure"),
		InvalidCustomToken 		(2,"InvalidCustomToken"),
		CustomTokenMismatch 		(3,"CustomTokenMismatch"),
		InvalidCredential 		(4,"InvalidCredential"),
		UserDisabled 		(5,"UserDisabled"),
		AccountExistsWithDifferentCredentials 		(6,"AccountExistsWithDifferentCredentials"),
		OperationNotAllowed 		(7,"OperationNotAllowed"),
		EmailAlreadyInUse 		(8,"EmailAlreadyInUse"),
		RequiresRecentLogin 		(9,"RequiresRecentLogin"),
		CredentialAlreadyInUse 		(10,"CredentialAlreadyInUse"),
		InvalidEmail 		(11,"InvalidEmail"),
		WrongPassword 		(12,"WrongPassword"),
		TooManyRequests 		(13,"TooManyRequests"),
		UserNotFound 		(14,"UserNotFound"),
		ProviderAlreadyLinked 		(15,"ProviderAlreadyLinked"),
		NoSuchProvider 		(16,"NoSuchProvider"),
		InvalidUserToken 		(17,"InvalidUserToken"),
		UserTokenExpired 		(18,"UserTokenExpired"),
		NetworkRequestFailed 		(19,"NetworkRequestFailed"),
		InvalidApiKey 		(20,"InvalidApiKey"),
		AppNotAuthorized 		(21,"AppNotAuthorized"),
		UserMismatch 		(22,"UserMismatch"),
		WeakPassword 		(23,"WeakPassword"),
		NoSignedInUser 		(24,"NoSignedInUser"),
		ApiNotAvailable 		(25,"ApiNotAvailable"),
		ExpiredActionCode 		(26,"ExpiredActionCode"),
		InvalidActionCode 		(27,"InvalidActionCode"),
		InvalidMessagePayload 		(28,"InvalidMessagePayload"),
		InvalidPhoneNumber 		(29,"InvalidPhoneNumber"),
		MissingPhoneNumber 		(30,"MissingPhoneNumber"),
		InvalidRecipientEmail 		(31,"InvalidRecipientEmail"),
		InvalidSender 		(32,"InvalidSender"),
		InvalidVerificationCode 		(33,"InvalidVerificationCode"),
		InvalidVerificationId 		(34,"InvalidVerificationId"),
		MissingVerificationCode 		(35,"MissingVerificationCode"),
		MissingVerificationId 		(36,"MissingVerificationId"),
		MissingEmail 		(37,"MissingEmail"),
		MissingPassword 		(38,"MissingPassword"),
		QuotaExceeded 		(39,"QuotaExceeded"),
		RetryPhoneAuth 		(40,"RetryPhoneAuth"),
		SessionExpired 		(41,"SessionExpired"),
		AppNotVerified 		(42,"AppNotVerified"),
		AppVerificationFailed 		(43,"AppVerificationFailed"),
		CaptchaCheckFailed 		(44,"CaptchaCheckFailed"),
		InvalidAppCredential 		(45,"InvalidAppCredential"),
		MissingAppCredential 		(46,"MissingAppCredential"),
		InvalidClientId 		(47,"InvalidClientId"),
		InvalidContinueUri 		(48,"InvalidContinueUri"),
		MissingContinueUri 		(49,"MissingContinueUri"),
		KeychainError 		(50,"KeychainError"),
		MissingAppToken 		(51,"MissingAppToken"),
		MissingIosBundleId 		(52,"MissingIosBundleId"),
		NotificationNotForwarded 		(53,"NotificationNotForwarded"),
		UnauthorizedDomain 		(54,"UnauthorizedDomain"),
		WebContextAlreadyPresented 		(55,"WebContextAlreadyPresented"),
		WebContextCancelled 		(56,"WebContextCancelled"),
		DynamicLinkNotActivated 		(57,"DynamicLinkNotActivated"),
		Cancelled 		(58,"Cancelled"),
		InvalidProviderId 		(59,"InvalidProviderId"),
		WebInternalError 		(60,"WebInternalError"),
		WebStorateUnsupported 		(61,"WebStorateUnsupported"),
		TenantIdMismatch 		(62,"TenantIdMismatch"),
		UnsupportedTenantOperation 		(63,"UnsupportedTenantOperation"),
		InvalidLinkDomain 		(64,"InvalidLinkDomain"),
		RejectedCredential 		(65,"RejectedCredential"),
		PhoneNumberNotFound 		(66,"PhoneNumberNotFound"),
		InvalidTenantId 	(67,"InvalidTenantId"),
		MissingClientIdentifier 	(68,"MissingClientIdentifier"),
		MissingMultiFactorSession 	(69,"MissingMultiFactorSession"),
		MissingMultiFactorInfo 		(70,"MissingMultiFactorInfo"),
		InvalidMultiFactorSession 	(71,"InvalidMultiFactorSession"),
		MultiFactorInfoNotFound 	(72,"MultiFactorInfoNotFound"),
		AdminRestrictedOperation 	(73,"AdminRestrictedOperation"),
		UnverifiedEmail 	(74,"UnverifiedEmail"),
		SecondFactorAlreadyEnrolled 	(75,"SecondFactorAlreadyEnrolled"),
		MaximumSecondFactorCountExceeded 	(76,"MaximumSecondFactorCountExceeded"),
		UnsupportedFirstFactor 	(77,"UnsupportedFirstFactor"),
		EmailChangeNeedsVerification 	(78,"EmailChangeNeedsVerification"),
		GoogleError 	(-998,"GoogleError"),
		FacebookError 	(-997,"FacebookError"),
		AppleError 	(-996,"AppleError"),
		ActivityNull 	(-995,"ActivityNull"),
		Unknown 	(-999,"Unknown");

		private String StrValue;
		private int intValue;

		private eAuthError(int intValue, String StrValue) {
			this.intValue = intValue;
			this.StrValue = StrValue;
		}

		public String getStrValue() {
			return StrValue;
		}

		public int getIntValue() {
			return intValue;
		}
	}
	
	/**
	 * Copies the builder's current values, so later calls on the same Builder do not affect
	 * results already built.
	 */
	private NAuthResult(Builder builder) {
		this.mStatus = builder.mStatus;
		this.mContent = builder.mContent;
		this.mErrorCode = builder.mErrorCode;
		this.mErrorMsg = builder.mErrorMsg;
	}
	
	/**
	 * Each setter returns the same instance, and unset fields keep Java defaults: status 0, null
	 * content, error code 0 and a null message.
	 */
	public static class Builder{
		private int mStatus;
		private Object mContent;
		private int mErrorCode;
		private String mErrorMsg;
		
		public Builder status(int status) {
			this.mStatus = status;
			return this;
		}
		
		public Builder content(Object content) {
			this.mContent = content;
			return this;
		}
		
		/**
		 * Sets code and message together; calling it again replaces both.
		 */
		public Builder error(int errorCode, String errorMsg) {
			mErrorCode = errorCode;
			mErrorMsg = errorMsg;
			return this;
		}
		
		public NAuthResult build() {
			return new NAuthResult(this);
		}
	}
	
	public static NAuthResult GetSuccessResult() {
		return new NAuthResult.Builder().status(NAuthResult.API_SUCCESS).build();
	}
	
	public static NAuthResult getSuccessResult(Object content) {
		return new NAuthResult.Builder().status(NAuthResult.API_SUCCESS)
				.content(content).build();
	}
	
	public static NAuthResult getFailResult(int errorCode, String errorMsg) {
		return new NAuthResult.Builder().status(NAuthResult.API_FAILED)
				.error(errorCode, errorMsg).build();
	}
	
	/**
	 * Copies only the error code and message of errorResult into a new failed result. Its content
	 * is dropped, and the status is forced to API_FAILED even if errorResult was a success;
	 * errorResult must be non-null.
	 */
	public static NAuthResult getFailResult(NAuthResult errorResult){
		return new NAuthResult.Builder().status(NAuthResult.API_FAILED)
				.error(errorResult.getErrorCode(), errorResult.getErrorMessage())
				.build();
	}
	
	/**
	 * True only for status 1; any other value, including custom ones passed to Builder.status, is
	 * treated as failure.
	 */
	public boolean isSuccess() {
		return mStatus == NAuthResult.API_SUCCESS;
	}
	
	public int getStatus() {
		return mStatus;
	}
	
	public Object getContent() {
		return mContent;
	}
	
	public int getErrorCode() {
		return mErrorCode;
	}
	
	public String getErrorMessage() {
		return mErrorMsg;
	}
	
	@Override
	public String toString() {
		// Builds a multi-line dump for logging; the content line is appended only when content is
		// non-null.
		StringBuilder builder = new StringBuilder("[ NAuthResult Info ]");
		builder.append("\n");
		builder.append("status : ");
		builder.append(mStatus);
		builder.append("\n");
		builder.append("ErrorCode : ");
		builder.append(mErrorCode);
		builder.append("\n");
		builder.append("ErrorMsg : ");
		builder.append(mErrorMsg);
		builder.append("\n");
		if(mContent != null) {
			builder.append("content : ");
			builder.append(mContent.toString());
		}
		return builder.toString();
	}

	public static int GetErrorCode(eAuthError errorStrEnum) {
		return errorStrEnum.getIntValue();
	}

	/**
	 * Drops ERROR_ and all underscores, then returns the code of the first constant, in
	 * declaration order, whose lowercase name contains the lowercased remainder. For example,
	 * ERROR_WRONG_PASSWORD becomes wrongpassword, matches WrongPassword and yields 12. Because the
	 * test is a substring match, declaration order decides between names that both contain the
	 * text, and no match returns Unknown's -999. errorStr must be non-null.
	 */
	public static int GetErrorCode(String errorStr) {
		// replace removes every occurrence of ERROR_, not just a leading one.
		String replace = errorStr.replace("ERROR_", "");
		replace = replace.replace("_","");
		Util.LogD("GetErrorCode: " + errorStr + ", replace: " + replace );
		for (eAuthError authError : eAuthError.values()) {
			if (authError.getStrValue().toLowerCase().contains(replace.toLowerCase())) {
				return authError.getIntValue();
			}
		}

		return eAuthError.Unknown.getIntValue();
	}
}
