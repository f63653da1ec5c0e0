// Stand-in for the xldutils library: BaseFragment, a fragment that inflates its layout and reports visibility.
package cn.sinata.xldutils.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    private var firstVisible = true

    abstract fun getContentViewLayoutID(): Int

    /** Called on the first resume. */
    abstract fun onFirstVisibleToUser()

    /** Called on every later resume. */
    abstract fun onVisibleToUser()

    /** Called on every pause. */
    abstract fun onInvisibleToUser()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getContentViewLayoutID(), container, false)

    override fun onResume() {
        super.onResume()
        if (firstVisible) {
            firstVisible = false
            onFirstVisibleToUser()
        } else {
            onVisibleToUser()
        }
    }

    override fun onPause() {
        super.onPause()
        onInvisibleToUser()
    }
}
