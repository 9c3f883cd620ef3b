/*
 * Holds document metadata (title, author, subject, keywords, company and creation and modification
 * dates), filled either by the seven-argument constructor or by setters after the no-argument one.
 * A generator string built once from application settings is shared by every instance. copy()
 * rebuilds an instance from the constructor values, and isEmpty() reports whether the descriptive
 * fields are all unset.
 */
package com.galdalix.stingray.docrender;

import com.galdalix.common.serial.IPersistable;
import com.galdalix.common.util.AppSettings;

import java.util.Calendar;

/**
 * Document meta data.
 */
public class CreatorInfo implements IPersistable
{
   private static final String GENERATOR;

   /**
    * Runs once when the class loads, so later settings changes do not reach GENERATOR. A property
    * returned as null is written by string concatenation as the text null, giving for example "A B
    * null".
    */
   static
   {
      AppSettings settings = AppSettings.getInstance();

      String sApp = settings.getAppProperty("app.app");
      String sVer = settings.getAppProperty("app.ver");
      String sUserVer = settings.getAppProperty("app.userversion");

      GENERATOR = sApp + " " + sVer + " " + sUserVer;
   }

   private String title;
   private String author;
   private String subject;
   private String keywords;
   private String company;

   private Calendar createDate;
   private Calendar modifyDate;
	private String publisher;
	private String UID;
	private String category;

   /**
    * Creates a CreatorInfo with the passed in values.
    */
   public CreatorInfo(String title, String author, String subject,
      String keywords, String company, Calendar createDate, Calendar modifyDate)
   {
      this.title = title;
      this.author = author;
      this.subject = subject;
      this.keywords = keywords;
      this.company = company;
      this.createDate = createDate;
      this.modifyDate = modifyDate;
   }

   /**
    * Leaves every field null, so isEmpty() returns true until a setter assigns a title, author,
    * subject, keywords or date.
    */
   public CreatorInfo()
   {
   }

   /**
    * Creates a copy of this CreatorInfo.
    */
   public final CreatorInfo copy()
   {
      // The Calendar objects are passed by reference rather than cloned, so mutating a date's
      // fields through one instance is visible in the copy.
      return new CreatorInfo(title, author, subject, keywords, company,
       createDate, modifyDate);
   }

   /**
    * Returns the application name, version and user version, separated
    * by spaces.
    */
   public final String getGenerator()
   {
      return GENERATOR;
   }

   public final String getTitle()
   {
      return title;
   }

   public final String getAuthor()
   {
      return author;
   }

   public final String getSubject()
   {
      return subject;
   }

   public final String getKeywords()
   {
      return keywords;
   }

	public final String getUID(){
		return UID;
	}

	public final String getPublisher()
	{
		return company;
	}

   public final String getCompany()
   {
      return company;
   }

   public final Calendar getCreateDate()
   {
      return createDate;
   }

   public final Calendar getModifyDate()
   {
      return modifyDate;
   }

   /**
    * Returns true if none of these fields has a value.
    */
   public final boolean isEmpty()
   {
      // company is not tested, so an instance whose only value is a company still counts as empty.
      return title == null && author == null && subject == null
            && keywords == null && createDate == null && modifyDate == null;
   }

   public final void setAuthor(String value)
   {
      author = value;
   }

   public final void setCompany(String value)
   {
      company = value;
   }

   public final void setKeywords(String value)
   {
      keywords = value;
   }

   public final void setSubject(String value)
   {
      subject = value;
   }

   public final void setTitle(String value)
   {
      title = value;
   }

   public final void setCreateDate(Calendar value)
   {      
      createDate = value;
   }

   public final void setModifyDate(Calendar value)
   {
      modifyDate = value;
   }
}
