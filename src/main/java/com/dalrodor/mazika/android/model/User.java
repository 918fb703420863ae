/*
 * Carries one user's account data: identity, contact details, password and tokens, login method,
 * premium package, birth and subscription dates, and several account flags. Being Serializable,
 * all of these fields travel with it when the object is serialized. Setters store values as given
 * with no checks, and every boolean flag starts false until set.
 */
package com.dalrodor.mazika.android.model;

import com.dalrodor.mazika.android.controller.backend.AuthenticateUserOperation;
import com.dalrodor.mazika.android.model.premium.PremiumPackage;

import java.io.Serializable;
import java.util.Date;

public class User implements Serializable {

	/**
	 * Fixed so serialized User objects still deserialize while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1273947212966788406L;

	String name;// user name
	String id;// user ID
	String email;// user email
	String mobileNumber;// user mobile number
	/**
	 * Held as a plain string and serialized along with the rest of the object, as are authToken
	 * and fbAccessToken.
	 */
	String password;//user password
	String authToken;// auth token
	
	/**
	 * Kept apart from authToken; null until setFbAccessToken is called.
	 */
	String fbAccessToken;
	
	String langCode;
	
	/**
	 * Null until setPremiumPackage is called.
	 */
	PremiumPackage premiumPackage;
	
	boolean shouldSubscribe = false;
		
	boolean verified;
	
	boolean hasPassword;
	
	boolean isFacebookConnected;
	
	boolean socialFeed;
	
	boolean subscriptionRequired;
	
	boolean smsSubscribtion;
	
	String photoHash;

	/**
	 * Records which AuthenticateUserOperation method signed the user in.
	 */
	AuthenticateUserOperation.AuthenticationMethod loginType;

	/**
	 * setRolesCode stores the caller's array itself, so later changes to that array show here.
	 */
	String[] roleCodes;// user roles

	Date birthDate;
	
	Date subscriptionDate;
	
	boolean needToAcceptTermsConditions;
	
	String detectedMSISDN;
	
	public AuthenticateUserOperation.AuthenticationMethod getLoginType() {
		return loginType;
	}

	public void setLoginType(
			AuthenticateUserOperation.AuthenticationMethod loginType) {
		this.loginType = loginType;
	}

	public Date getSubscriptionDate() {
        return subscriptionDate;
    }

    /**
     * Date is mutable and stored by reference, so a caller changing the passed Date changes this
     * user's value too; the same holds for setBirthdate.
     */
    public void setSubscriptionDate(Date subscriptionDate) {
        this.subscriptionDate = subscriptionDate;
    }
	
	public void setID(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEmail(String email) {
		this.email = email;
	}
	
	public void setPassword(String password) {
        this.password = password;
    }

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	/**
	 * The setter is spelled setBirthdate with a lower-case d, while the getter is getBirthDate.
	 */
	public void setBirthdate(Date birthDate) {
		this.birthDate = birthDate;
	}
	
	public Date getBirthDate() {
	    return birthDate;
	}
    
	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}
	
	public void setVerified(boolean verified) {
        this.verified = verified;
    }

	public void setRolesCode(String[] rolesCode) {
		this.roleCodes = rolesCode;
	}
	
	public void setLangCode(String langCode){
		this.langCode = langCode;
	}
	
	
	 public boolean isNeedToAcceptTermsConditions(){
	     return needToAcceptTermsConditions;
	 }
	 
	 public void setNeedToAcceptTermsConditions(boolean needToAcceptTermsConditions){

	     this.needToAcceptTermsConditions = needToAcceptTermsConditions;
	 }

	public String getId() {
		return id;
	}
	
	
	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getAuthToken() {
		return authToken;
	}

	public boolean isVerified() {
		return verified;
	}
	
	public String getPhotoHash() {
		return photoHash;
	}
	
    public String getMobileNumber() {
        return mobileNumber;
    }
    
    public String getPassword() {
        return password;
    }
    
    public void setPhotoHash(String photoHash) {
		this.photoHash = photoHash;
	}
    
    public boolean getHasPassword() {
        return hasPassword;
    }
    
    /**
     * Paired with getHasPassword; the setter uses a lower-case h.
     */
    public void sethasPassword(boolean hasPassword) {
        this.hasPassword = hasPassword;
    }
    
    public boolean getIsFacebookConnected() {
        return isFacebookConnected;
    }
    
    public void setIsFacebookConnected(boolean isFacebookConnected) {
        this.isFacebookConnected = isFacebookConnected;
    }
    
    public void setSocialFeed(boolean socialFeed) {
        this.socialFeed = socialFeed;
    }
    
    public boolean getSocialFeed() {
        return socialFeed;
    }
    
    public void setPremiumPackage(PremiumPackage premiumPackage) {
        this.premiumPackage = premiumPackage;
    }
    
    public PremiumPackage getPremiumPackage() {
        return premiumPackage;
    }
    
    public void setFbAccessToken(String fbAccessToken) {
        this.fbAccessToken = fbAccessToken;
    }
    
    public String getFbAccessToken() {
        return fbAccessToken;
    }
    
    /**
     * Delegates to isSubscriptionRequired, so both report the flag set by setSubscriptionRequired.
     */
    public boolean isShouldSubscribe() {
        return isSubscriptionRequired();
    }

    public boolean isSubscriptionRequired() {
        return subscriptionRequired;
    }

    public void setSubscriptionRequired(boolean subscriptionRequired) {
        this.subscriptionRequired = subscriptionRequired;
    }
    
    public void setDetectedMSISDN(String detectedMSISDN) {
    	this.detectedMSISDN = detectedMSISDN;
    }
    
    public String getDetectedMSISDN() {
    	return detectedMSISDN;
    }
    
    public void setSmsSubscribtion(boolean smsSubscribtion) {
        this.smsSubscribtion = smsSubscribtion;
    }
    
    public boolean isSmsSubscribtion() {
        return smsSubscribtion;
    }
}
