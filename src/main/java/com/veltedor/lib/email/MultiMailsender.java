/*
 * Sends one plain-text mail per call through SMTP over TLS using JavaMail. MultiMailSenderInfo
 * collects server, port, login and message fields through setters. sendTextMail turns these into a
 * Session, with a login Authenticator only when validation is on, then builds a single-recipient
 * MimeMessage and sends it with Transport.send. Failures are printed and reported as false rather
 * than thrown.
 */
package com.veltedor.lib.email;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/** 通过 SMTP 服务器发送邮件 */
public class MultiMailsender {

	/**
	 * 发送文本邮件
	 * @return 发送成功返回 true
	 */
	public boolean sendTextMail(final MultiMailSenderInfo mailInfo) {
		Authenticator authenticator = null;
		// Without validation no Authenticator is given, so no login is offered even if a user name
		// and password are set.
		if (mailInfo.isValidate()) {
			// 需要身份验证时用帐户、密码登录
			authenticator = new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(mailInfo.getUserName(), mailInfo.getPassword());
				}
			};
		}
		// getInstance builds a new Session on each call, so changed settings take effect on the
		// next send.
		Session session = Session.getInstance(mailInfo.getProperties(), authenticator);
		try {
			Message mailMessage = new MimeMessage(session);
			// A malformed address throws AddressException, a MessagingException, so it also ends
			// in false.
			mailMessage.setFrom(new InternetAddress(mailInfo.getFromAddress()));
			mailMessage.setRecipient(Message.RecipientType.TO, new InternetAddress(mailInfo.getToAddress()));
			mailMessage.setSubject(mailInfo.getSubject());
			mailMessage.setSentDate(new Date());
			mailMessage.setText(mailInfo.getContent());
			// Transport.send connects, sends and closes, blocking until done, so this belongs on a
			// worker thread.
			Transport.send(mailMessage);
			return true;
		} catch (MessagingException e) {
			e.printStackTrace();
		}
		return false;
	}

	/** 邮件的服务器、帐户、收发地址和内容 */
	public static class MultiMailSenderInfo {
		private String m_sMailServerHost;
		/**
		 * 465 is the implicit-TLS port, matching mail.smtp.ssl.enable set in getProperties.
		 */
		private String m_sMailServerPort = "465";
		private boolean m_bValidate = false;
		private String m_sUserName;
		private String m_sPassword;
		private String m_sFromAddress;
		private String m_sToAddress;
		private String m_sSubject;
		private String m_sContent;

		/** SMTP 连接属性 */
		public Properties getProperties() {
			Properties p = new Properties();
			// The host must be set before this, because Properties, a Hashtable, rejects a null
			// value with NullPointerException.
			p.put("mail.smtp.host", m_sMailServerHost);
			p.put("mail.smtp.port", m_sMailServerPort);
			// JavaMail reads these properties as strings, so the flag goes in as "true" or
			// "false".
			p.put("mail.smtp.auth", m_bValidate ? "true" : "false");
			// SMTP over TLS, with the server's certificate and name checked
			p.put("mail.smtp.ssl.enable", "true");
			p.put("mail.smtp.ssl.checkserveridentity", "true");
			return p;
		}

		public void setMailServerHost(String mailServerHost) {
			m_sMailServerHost = mailServerHost;
		}

		public void setMailServerPort(String mailServerPort) {
			m_sMailServerPort = mailServerPort;
		}

		public boolean isValidate() {
			return m_bValidate;
		}

		public void setValidate(boolean validate) {
			m_bValidate = validate;
		}

		public String getUserName() {
			return m_sUserName;
		}

		public void setUserName(String userName) {
			m_sUserName = userName;
		}

		public String getPassword() {
			return m_sPassword;
		}

		public void setPassword(String password) {
			m_sPassword = password;
		}

		public String getFromAddress() {
			return m_sFromAddress;
		}

		public void setFromAddress(String fromAddress) {
			m_sFromAddress = fromAddress;
		}

		public String getToAddress() {
			return m_sToAddress;
		}

		public void setToAddress(String toAddress) {
			m_sToAddress = toAddress;
		}

		public String getSubject() {
			return m_sSubject;
		}

		public void setSubject(String subject) {
			m_sSubject = subject;
		}

		public String getContent() {
			return m_sContent;
		}

		public void setContent(String content) {
			m_sContent = content;
		}
	}
}
