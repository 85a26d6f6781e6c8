package sg.gov.lanmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import hdb.android.stub.StubServer;
import hdb.android.stub.StubTestBase;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import javax.mail.MessagingException;
import org.junit.Before;
import org.junit.Test;

/** The mailer's job: Email's messages reach the SMTP host (GreenMail of the stand-in server) as built. */
public class EmailSendTest extends StubTestBase {
    @Before
    public void clearMails() throws Exception {
        StubServer.reset();
    }

    @Test
    public void sendEmailDeliversToEveryRecipientWithSubjectAndBody() throws Exception {
        new Email().sendEmail("app@mail.example", "owner@mail.example", "office@mail.example", "audit@mail.example",
                "Your appointment is confirmed.", "Appointment");

        List<String> mails = StubServer.mails();
        assertEquals(3, mails.size());   // one copy per recipient: to, cc and bcc
        // Only the first delivered copy is inspected for headers and body.
        String raw = mails.get(0);
        assertTrue(raw, raw.contains("From: app@mail.example"));
        assertTrue(raw, raw.contains("To: owner@mail.example"));
        assertTrue(raw, raw.contains("Cc: office@mail.example"));
        assertTrue(raw, raw.contains("Subject: Appointment"));
        assertTrue(raw, raw.contains("Your appointment is confirmed."));
    }

    @Test
    public void sendEmailAttCarriesBodyAndNamedAttachment() throws Exception {
        // A real file is needed because sendEmailAtt takes the attachment as a path on disk.
        File file = File.createTempFile("mail", ".txt");
        Files.write(file.toPath(), "flat 12-34, block 5".getBytes(StandardCharsets.UTF_8));

        // Two addresses share one comma-separated To string and cc and bcc are empty, so exactly
        // two copies should arrive, one per address.
        new Email().sendEmailAtt("app@mail.example", "owner@mail.example, tenant@mail.example", "", "",
                "Please see the attached form.", "Form", file.getPath(), "form.txt");

        List<String> mails = StubServer.mails();
        assertEquals(2, mails.size());
        String raw = mails.get(0);
        assertTrue(raw, raw.contains("To: owner@mail.example, tenant@mail.example"));
        assertTrue(raw, raw.contains("Subject: Form"));
        assertTrue(raw, raw.contains("Please see the attached form."));
        // The attachment is named by the last argument, not by the temp file's generated name, and
        // its text must appear in the raw message.
        assertTrue(raw, raw.contains("filename=form.txt"));
        assertTrue(raw, raw.contains("flat 12-34, block 5"));
    }

    @Test
    public void anSmsOrPageThatCannotBeSentIsReportedToTheCaller() throws Exception {
        String[] numbers = {"91234567", "9123 4567"};   // one number written with a space
        // Each call must throw MessagingException rather than skip the bad number.
        assertThrows(MessagingException.class, () -> new Email().sendSms("app@mail.example", numbers, "Your queue number is N0001."));
        assertThrows(MessagingException.class, () -> new Email().sendPage("app@mail.example", numbers, "Counter 3 is closed."));
        // Nothing was delivered, not even to the well-formed first number, so a failure stops the
        // whole batch.
        assertTrue(StubServer.mails().isEmpty());
    }
}
