package sg.gov.lanmerel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends mail through fixed SMTP hosts. Every method builds its own Session with no Authenticator,
 * so nothing is shared or authenticated between calls.
 */
public class Email {
	private static final String SMTP_EMAIL_HOST_NAME = "smtp-mail.example";
	private static final String SMTP_SMS_HOST_NAME = "smtp-sms.example";
	private static final String SMTP_PAGE_HOST_NAME = "smtp-sms.example";

	public Email() {
	}

	public void sendEmail(String from, String to, String cc, String bcc,
			String body, String subject) throws MessagingException {
		Properties props = new Properties();
		props.put("mail.smtp.host", SMTP_EMAIL_HOST_NAME);
		System.out.println("sendEmail mail.smtp.host="
				+ props.getProperty("mail.smtp.host"));
		// Avoid failure when sending to an invalid email address
		props.put("mail.smtp.sendpartial", "true");
		Session session = Session.getInstance(props, null);
		session.setDebug(false);

		// create a message
		Message msg = new MimeMessage(session);

		// set the from and to address
		InternetAddress addressFrom = new InternetAddress(from);
		msg.setFrom(addressFrom);

		// InternetAddress.parse splits a comma-separated list. It throws AddressException, a
		// MessagingException, on malformed syntax.
		InternetAddress[] addressTo = InternetAddress.parse(to);
		msg.setRecipients(Message.RecipientType.TO, addressTo);
		InternetAddress[] addressCc = InternetAddress.parse(cc);
		msg.setRecipients(Message.RecipientType.CC, addressCc);
		InternetAddress[] addressBcc = InternetAddress.parse(bcc);
		msg.setRecipients(Message.RecipientType.BCC, addressBcc);

		// Setting the Subject and Content Type
		msg.setSubject(subject);
		msg.setContent(body, "text/plain");
		// With sendpartial set, valid recipients still receive the message. Transport.send then
		// throws SendFailedException listing the rejected addresses, so the caller still sees an
		// exception.
		Transport.send(msg);
	}// sendEmail

	public void sendEmailHtml(String from, String to, String cc, String bcc,
			String body, String subject) throws MessagingException {
		Properties props = new Properties();
		props.put("mail.smtp.host", SMTP_EMAIL_HOST_NAME);
		System.out.println("sendEmailHtml mail.smtp.host="
				+ props.getProperty("mail.smtp.host"));
		System.out.println("You are here in this sendEmailHtml method");
		// Avoid failure when sending to an invalid email address
		props.put("mail.smtp.sendpartial", "true");
		Session session = Session.getInstance(props, null);
		session.setDebug(false);

		// create a message
		Message msg = new MimeMessage(session);

		// set the from and to address
		InternetAddress addressFrom = new InternetAddress(from);
		msg.setFrom(addressFrom);

		InternetAddress[] addressTo = InternetAddress.parse(to);
		msg.setRecipients(Message.RecipientType.TO, addressTo);
		InternetAddress[] addressCc = InternetAddress.parse(cc);
		msg.setRecipients(Message.RecipientType.CC, addressCc);
		InternetAddress[] addressBcc = InternetAddress.parse(bcc);
		msg.setRecipients(Message.RecipientType.BCC, addressBcc);

		// Setting the Subject and Content Type
		msg.setSubject(subject);
		msg.setContent(body, "text/html");
		Transport.send(msg);
	}// sendEmailHtml

	public void sendEmailAtt(String from, String to, String cc, String bcc,
			String body, String subject, String filename, String displayName)
			throws MessagingException {
		Properties props = new Properties();
		props.put("mail.smtp.host", SMTP_EMAIL_HOST_NAME);
		System.out.println("sendEmailAtt mail.smtp.host="
				+ props.getProperty("mail.smtp.host"));
		// Avoid failure when sending to an invalid email address
		props.put("mail.smtp.sendpartial", "true");
		Session session = Session.getInstance(props, null);
		session.setDebug(false);

		// create a message
		MimeMessage msg = new MimeMessage(session);

		// set the from and to address
		InternetAddress addressFrom = new InternetAddress(from);
		msg.setFrom(addressFrom);

		InternetAddress[] addressTo = InternetAddress.parse(to);
		msg.setRecipients(Message.RecipientType.TO, addressTo);
		InternetAddress[] addressCc = InternetAddress.parse(cc);
		msg.setRecipients(Message.RecipientType.CC, addressCc);
		InternetAddress[] addressBcc = InternetAddress.parse(bcc);
		msg.setRecipients(Message.RecipientType.BCC, addressBcc);

		// Setting the Subject
		msg.setSubject(subject);

		// create and fill the first message part
		MimeBodyPart mbp1 = new MimeBodyPart();
		// setText makes this a text/plain part, and the file part follows it.
		mbp1.setText(body);

		// create the second message part
		MimeBodyPart mbp2 = new MimeBodyPart();

		// attach the file to the message
		FileDataSource fds = new FileDataSource(filename);
		mbp2.setDataHandler(new DataHandler(fds));
		mbp2.setFileName(displayName);

		// create the Multipart and its parts to it
		MimeMultipart mp = new MimeMultipart();
		mp.addBodyPart(mbp1);
		mp.addBodyPart(mbp2);

		// add the Multipart to the message
		msg.setContent(mp);

		Transport.send(msg);
	} //sendEmailAtt

	public void sendEmailAttMulti(String from, String to, String cc,
			String bcc, String body, String subject, String[] filename,
			String[] displayNames) throws MessagingException {
		Properties props = new Properties();
		props.put("mail.smtp.host", SMTP_EMAIL_HOST_NAME);
		System.out.println("sendEmailAttMulti mail.smtp.host="
				+ props.getProperty("mail.smtp.host"));
		// Avoid failure when sending to an invalid email address
		props.put("mail.smtp.sendpartial", "true");
		Session session = Session.getInstance(props, null);
		session.setDebug(false);

		// create a message
		MimeMessage msg = new MimeMessage(session);

		// set the from and to address
		InternetAddress addressFrom = new InternetAddress(from);
		msg.setFrom(addressFrom);

		InternetAddress[] addressTo = InternetAddress.parse(to);
		msg.setRecipients(Message.RecipientType.TO, addressTo);
		InternetAddress[] addressCc = InternetAddress.parse(cc);
		msg.setRecipients(Message.RecipientType.CC, addressCc);
		InternetAddress[] addressBcc = InternetAddress.parse(bcc);
		msg.setRecipients(Message.RecipientType.BCC, addressBcc);

		// Setting the Subject
		msg.setSubject(subject);

		// create and fill the first message part
		MimeBodyPart mbp1 = new MimeBodyPart();
		mbp1.setText(body);

		// create the Multipart and its parts to it
		MimeMultipart mp = new MimeMultipart();
		mp.addBodyPart(mbp1);

		/*******************************************************************************/
		int totLen = filename.length;

		FileDataSource fds[] = new FileDataSource[totLen];
		DataHandler dh[] = new DataHandler[totLen];
		MimeBodyPart mbp[] = new MimeBodyPart[totLen];

		// displayNames must have at least as many entries as filename, or this throws
		// ArrayIndexOutOfBoundsException. An empty filename array sends the body alone.
		for (int i = 0; i < totLen; i++) {
			fds[i] = new FileDataSource(filename[i]);
			dh[i] = new DataHandler(fds[i]);
			mbp[i] = new MimeBodyPart();
			mbp[i].setDataHandler(dh[i]);
			mbp[i].setFileName(displayNames[i]);
			mp.addBodyPart(mbp[i]);
		}

		/*******************************************************************************/

		// add the Multipart to the message
		msg.setContent(mp);

		Transport.send(msg);
	} //sendEmailAttMulti

	/**
	 * Each number is addressed as "<number>@" plus the SMS host. MessagingException is caught,
	 * printed and rethrown to the caller. sendpartial is not set, so
	 * one rejected number fails the whole send.
	 */
	public void sendSms(String from, String to[], String body)
			throws MessagingException {
		try {
			Properties props = new Properties();
			props.put("mail.smtp.host", SMTP_SMS_HOST_NAME);
			System.out.println("sendSms mail.smtp.host="
					+ props.getProperty("mail.smtp.host"));
			Session session = Session.getInstance(props, null);
			session.setDebug(false);

			// create a message
			Message msg = new MimeMessage(session);

			// set the from and to address
			InternetAddress addressFrom = new InternetAddress(from);
			msg.setFrom(addressFrom);

			InternetAddress addressTo[] = new InternetAddress[to.length];
			for (int i = 0; i < to.length; i++) {
				addressTo[i] = new InternetAddress(to[i] + "@"
						+ SMTP_SMS_HOST_NAME);
			}
			msg.setRecipients(Message.RecipientType.TO, addressTo);

			msg.setContent(body, "text/plain");

			Transport.send(msg);
		} catch (MessagingException e) {
			System.out.println("Email - sendSms = " + e.toString());
			throw e;
		}
	} //sendSms

	/**
	 * Behaves like sendSms, but uses SMTP_PAGE_HOST_NAME, which holds the same value as
	 * SMTP_SMS_HOST_NAME.
	 */
	public void sendPage(String from, String to[], String body)
			throws MessagingException {
		try {
			Properties props = new Properties();
			props.put("mail.smtp.host", SMTP_PAGE_HOST_NAME);
			System.out.println("sendPage mail.smtp.host="
					+ props.getProperty("mail.smtp.host"));
			Session session = Session.getInstance(props, null);
			session.setDebug(false);

			// create a message
			Message msg = new MimeMessage(session);

			// set the from and to address
			InternetAddress addressFrom = new InternetAddress(from);
			msg.setFrom(addressFrom);

			InternetAddress addressTo[] = new InternetAddress[to.length];
			for (int i = 0; i < to.length; i++) {
				addressTo[i] = new InternetAddress(to[i] + "@"
						+ SMTP_PAGE_HOST_NAME);
			}
			msg.setRecipients(Message.RecipientType.TO, addressTo);

			// The sender is put in front of the text. For example, from "ops" with body "down"
			// gives "From ops:down".
			msg.setContent("From " + from + ":" + body, "text/plain");

			Transport.send(msg);
		} catch (MessagingException e) {
			System.out.println("Prompt - sendPage = " + e.toString());
			throw e;
		}
	} //sendPage

	public String readFromFile(String strFilePath) {
		String emailAddresses = "";
		String line;
		BufferedReader in;

		try {
			File f = new File(strFilePath);
			FileReader fr = new FileReader(f);
			in = new BufferedReader(fr);
			while ((line = in.readLine()) != null) {
				emailAddresses += line + ",";
			}
			in.close();

		} catch (FileNotFoundException e1) {
			System.out.println("File not found");
		} catch (IOException e1) {
			System.out.println("io exception");
		}

		return emailAddresses;
	}//readFromFile

}
