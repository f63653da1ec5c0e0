// Stand-in for the xldutils library: DialogActivity, a screen shown as a dialog that sets its layout in onCreate.
package cn.sinata.xldutils.activitys

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

abstract class DialogActivity : AppCompatActivity() {
    abstract fun setContentLayout(): Int

    abstract fun initView()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(setContentLayout())
        initView()
    }
}
