/*
 * Response envelope whose payload is a User record.
 */
package com.fenvolio.launcherlibrary.bean;

import com.fenvolio.launcherlibrary.bean.db.User;

final public class LoginBean extends BaseBean<User> {

}
