/*
 * Turns a push message into a handler object chosen by the message's type code from b(). Method a
 * covers codes 0–12, 20, 100, 101 and 2000–2015 and returns an s. Method b covers a narrower set,
 * codes 1–11, 20 and 2016, and returns an aa. Both return null for any code they do not list, so
 * callers must check for null before using the result.
 */
package com.vivo.push.f;

public final class ah {
    /**
     * Builds the command for pushMessage by switching on its type code. A code with no case, such
     * as 13 or 2016, leaves command at its initial null, and that null is what the method returns.
     */
    public static com.vivo.push.s a(com.vivo.push.v pushMessage) {
        com.vivo.push.s command = null;
        switch (pushMessage.b()) {
            case 12:
                command = new j(pushMessage);
                break;
            case 11:
                command = new ae(pushMessage);
                break;
            case 10:
                command = new h(pushMessage);
                break;
            case 9:
                command = new k(pushMessage);
                break;
            case 8:
                command = new p(pushMessage);
                break;
            case 7:
                command = new r(pushMessage);
                break;
            case 6:
                command = new y(pushMessage);
                break;
            case 5:
                command = new x(pushMessage);
                break;
            case 4:
                command = new u(pushMessage);
                break;
            case 3:
                command = new t(pushMessage);
                break;
            case 2:
                command = new l(pushMessage);
                break;
            case 1:
                command = new ab(pushMessage);
                break;
            // Code 0 shares class ai with every 2000–2015 code except 2006 and 2007. So, for
            // example, a code of 2003 yields the same handler type as 0.
            case 0:
                command = new ai(pushMessage);
                break;
            case 20:
                command = new ag(pushMessage);
                break;
            case 100:
                command = new b(pushMessage);
                break;
            case 101:
                command = new c(pushMessage);
                break;
            // These codes fall through to a single ai construction. 2006 and 2007 are left out of
            // this list because they have their own cases below.
            case 2000:
            case 2001:
            case 2002:
            case 2003:
            case 2004:
            case 2005:
            case 2008:
            case 2009:
            case 2010:
            case 2011:
            case 2012:
            case 2013:
            case 2014:
            case 2015:
                command = new ai(pushMessage);
                break;
            case 2006:
                command = new a_2(pushMessage);
                break;
            case 2007:
                command = new aj(pushMessage);
                break;
        }
        return command;
    }

    /**
     * For codes 1–11 and 20 this returns the same classes that a returns. Code 2016 is accepted
     * only here, while codes 0, 12, 100, 101 and 2000–2015 return null from this method even
     * though a handles them.
     */
    public static aa b(com.vivo.push.v pushMessage) {
        switch (pushMessage.b()) {
            case 11:
                return new ae(pushMessage);
            case 10:
                return new h(pushMessage);
            case 9:
                return new k(pushMessage);
            case 8:
                return new p(pushMessage);
            case 7:
                return new r(pushMessage);
            case 6:
                return new y(pushMessage);
            case 5:
                return new x(pushMessage);
            case 4:
                return new u(pushMessage);
            case 3:
                return new t(pushMessage);
            case 2:
                return new l(pushMessage);
            case 1:
                return new ab(pushMessage);
            case 20:
                return new ag(pushMessage);
            // a has no case for 2016, so an o instance can come only from this method.
            case 2016:
                return new o(pushMessage);
            default:
                return null;
        }
    }
}
