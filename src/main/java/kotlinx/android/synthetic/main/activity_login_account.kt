/*
 * Exposes the login layout's views as properties on any Activity. Each property runs findViewById
 * on every read, so nothing is cached and the lookup sees whatever layout the activity shows at
 * that moment. The declared type acts as a cast at the call site: a view of another class under
 * the same id throws ClassCastException.
 */
package kotlinx.android.synthetic.main.activity_login_account

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.norvafen.edit.montage.R

val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.login_account: EditText get() = findViewById(R.id.login_account)
val Activity.login_password: EditText get() = findViewById(R.id.login_password)
val Activity.login_password_op: ImageView get() = findViewById(R.id.login_password_op)
val Activity.login_turn_code: QMUIAlphaTextView get() = findViewById(R.id.login_turn_code)
val Activity.login: QMUIAlphaTextView get() = findViewById(R.id.login)
val Activity.login_privacy_policy: TextView get() = findViewById(R.id.login_privacy_policy)
val Activity.login_user_agreement: TextView get() = findViewById(R.id.login_user_agreement)
val Activity.login_policy: LinearLayout get() = findViewById(R.id.login_policy)
val Activity.login_policy_agree: ImageView get() = findViewById(R.id.login_policy_agree)
