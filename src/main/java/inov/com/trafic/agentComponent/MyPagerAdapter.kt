/*
 * Supplies a view pager with exactly two pages: index 0 is an EntrerFragment and any other index a
 * SortirFragment, each with its own two-line title.
 */
package inov.com.trafic.agentComponent

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class MyPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

    override fun getCount(): Int {
        return 2
    }

    override fun getItem(position: Int): Fragment {
        // Any index but 0 falls to else, which with a count of 2 means only index 1.
        return when (position) {
            0 -> EntrerFragment()
            else -> SortirFragment()
        }
    }

    override fun getPageTitle(position: Int): CharSequence {
        return when (position) {
            0 -> "ENTRÉE à Djerba\ncôté JORF"
            else -> "SORTIR de djerba\ncôté AJIM"
        }
    }

}
