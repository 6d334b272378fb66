/* Stand-in for the unserved library AwesomeDialog (package com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces): only the members this app calls. */
package com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces;

/** Action run when a dialog button is pressed. */
public interface Closure {
    void exec();
}
