package hdb.android;

import hdb.android.stub.StubServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;

import sg.gov.lanmerel.ContactInfo;
import sg.gov.lanmerel.Email;

/**
 * The example for ContactInfo and Email, as their caller:
 * {@code mvn -q test-compile exec:exec -Dexec.mainClass=hdb.android.MailStart -Dtaps="ADDRESS,NUMBER,..."}. main() starts
 * the stand-in server (for its SMTP host), checks each input with ContactInfo (one with a letter or an @ is an e-mail
 * address, else a phone number) and prints the answer, sends one mail to the addresses and one SMS to the numbers that
 * passed with Email, then prints what the SMTP host received.
 */
public class MailStart {
    public static void main(String[] args) throws Exception {
        StubServer.start();
        int status = 0;
        try {
            run(String.join(" ", args).trim());
        } catch (Exception e) {
            e.printStackTrace();
            status = 1;
        } finally {   // whatever happened, the server stops and the run ends
            StubServer.stop();
        }
        System.exit(status);
    }

    private static void run(String taps) throws Exception {
        ContactInfo check = new ContactInfo();
        List<String> addresses = new ArrayList<>();
        List<String> numbers = new ArrayList<>();
        for (String input : taps.isEmpty() ? new String[0] : taps.split("\\s*,\\s*", -1)) {   // an empty input is checked too
            boolean address = input.matches(".*[@\\p{L}].*");
            String[] answer = address ? check.isEmailAddressValid("MailStart", input) : check.isContactNumberValid("MailStart", input);
            System.out.println((address ? "address " : "number ") + input + ": " + answer[0] + (answer[1].isEmpty() ? "" : " (" + answer[1] + ")"));
            if (answer[0].equals("Y")) (address ? addresses : numbers).add(input);
        }
        Email email = new Email();
        try {
            if (!addresses.isEmpty()) {
                email.sendEmail("noreply@mail.example", String.join(", ", addresses), "", "", "Your appointment is confirmed.", "Appointment");
            }
        } catch (MessagingException e) {   // an address that ContactInfo passes but the mail library refuses
            System.out.println("mail not sent: " + e.getMessage());
        }
        if (!numbers.isEmpty()) email.sendSms("noreply@mail.example", numbers.toArray(new String[0]), "Your queue number is N0001.");
        Map<String, Integer> received = new LinkedHashMap<>();   // the host keeps one copy per recipient
        for (String mail : StubServer.mails()) received.merge(mail.replace("\r", "").trim(), 1, Integer::sum);
        for (Map.Entry<String, Integer> mail : received.entrySet()) {
            System.out.println("[received] " + mail.getValue() + " cop" + (mail.getValue() == 1 ? "y" : "ies") + ":");
            System.out.println("   " + mail.getKey().replace("\n", "\n   "));
        }
    }
}
