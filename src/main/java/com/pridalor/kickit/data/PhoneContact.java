package com.pridalor.kickit.data;

public class PhoneContact implements Comparable{
    public PhoneContact(String name, String phoneNumber){
        this.name = name;
        this.phoneNumber = phoneNumber;
    }

    public String name, phoneNumber;

    public String getFormattedPhoneNumber () {
        String result = phoneNumber.replaceAll("[^\\d]", "");

        if (result.length() != 10 && result.length()>10){
            result = result.substring(result.length() - 10);
        }

        return result;
    }

    public String getFirstName () {
        String[] splitName = name.split(" ");
        String firstName = splitName[0];
        return firstName;
    }

    // Put contacts without names last, otherwise sort alphabetically
    public int compareTo (Object m2) {
        PhoneContact c2 = (PhoneContact) m2;

        boolean c2NameEmpty = c2.phoneNumber.equals(c2.name);
        boolean c1NameEmpty = phoneNumber.equals(name);

        if (c2NameEmpty && !c1NameEmpty) { // Contact 2 has no name, put it at end
            return -1;
        } else if (!c2NameEmpty && c1NameEmpty){ // Contact 1 has no name, put it at end
            return 1;
        } else { // Both or neither have names, compare by name
            return name.compareTo(c2.name);
        }
    }
}
