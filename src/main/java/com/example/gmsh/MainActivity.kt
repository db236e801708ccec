/*
 * Hosts a bottom navigation bar that switches among four web-page fragments inside R.id.container,
 * creating each one only when it is first needed. createFragmentInstance maps each tab index to a
 * fragment and its start page. openFragment keeps every fragment it creates in fragmentMap and
 * hides all but the chosen one, so a page keeps its state when the user comes back to it. onCreate
 * first refills fragmentMap from any fragments the FragmentManager restored, opens index 0 only on
 * a fresh start, and then styles the bar and wires its selection listener.
 */
package com.example.gmsh

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.google.android.material.bottomnavigation.LabelVisibilityMode
import unnamed.HomeFragment
import unnamed.THAFragment

class MainActivity : AppCompatActivity() {

    /**
     * Shows the fragment for index itemId and creates it on first use. The index doubles as the
     * fragment tag, so index 2 gets tag "2", which onCreate later parses back into the map key.
     * The hides and the show or add all go into one transaction, so the swap is applied at once.
     */
    private fun openFragment(itemId: Int) {
        val tag = itemId.toString()
        val existingFragment = fragmentMap[itemId]

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // Hides every cached fragment except the target; on a first open existingFragment is null,
        // so all of them are hidden.
        for (fragment in fragmentMap.values) {
            if (fragment !== existingFragment) {
                fragmentTransaction.hide(fragment)
            }
        }

        if (existingFragment == null) {
            val newFragment = createFragmentInstance(itemId)
            fragmentTransaction.add(R.id.container, newFragment, tag)
            fragmentMap[itemId] = newFragment // Lưu trữ để tái sử dụng sau này
        } else {
            fragmentTransaction.show(existingFragment)
        }

        fragmentTransaction.commit()
    }

    /**
     * Maps tab index 0 to 3 to a new fragment with its start page; any other index throws, so
     * callers must pass only those values.
     */
    private fun createFragmentInstance(index: Int): Fragment {
        return when (index) {
            0 -> HomeFragment.newInstance("https://portal.example/")
            1 -> HomeFragment.newInstance("https://results.example/login")
            2 -> THAFragment.newInstance("https://chat-host.example/u3-chat")
            3 -> HomeFragment.newInstance("https://portal.example/pages/partner/")
            else -> throw IllegalArgumentException("Invalid fragment class")
        }
    }

    /**
     * Reads the FragmentManager's own list rather than fragmentMap and hides every tagged fragment
     * whose tag differs from currentTag; fragments without a tag are left as they are.
     */
    private fun hideOtherFragments(currentTag: String, fragmentTransaction: FragmentTransaction) {
        val fragments = supportFragmentManager.fragments
        for (fragment in fragments) {
            if (fragment.tag != null && fragment.tag != currentTag) {
                fragmentTransaction.hide(fragment)
            }
        }
    }

    val BLUE = -0x4894fe

    private fun getCustomBlueColor(): Int {
        // Đây là một màu xanh dương tùy chỉnh, ví dụ: màu xanh da trời nhạt
        return Color.rgb(0x48, 0x94, 0xFE)
    }

    /**
     * Cache of tab index to fragment, filled by openFragment and, after recreation, by onCreate.
     */
    private val fragmentMap = mutableMapOf<Int, Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Restored fragments keep their tags, so each goes back under its numeric index; this
        // needs every fragment to carry a tag that parses as an Int, which holds for those added
        // by openFragment.
        supportFragmentManager.fragments.forEach { fragmentMap[it.tag!!.toInt()] = it }
        // On recreation the FragmentManager already restores which fragments are shown or hidden,
        // so index 0 is not opened again.
        if (savedInstanceState == null) openFragment(0)

        val customNavigationView =
            findViewById<CustomBottomNavigationView>(R.id.customBottomNavigationView)
        customNavigationView.labelVisibilityMode = LabelVisibilityMode.LABEL_VISIBILITY_LABELED
        // Đặt màu nền của BottomNavigationView thành màu xanh dương
        customNavigationView.setBackgroundColor(getCustomBlueColor())
        // The checked state comes first and the unchecked state second, because the minus sign
        // negates state_checked; ColorStateList uses the first entry that matches.
        val colorStates = arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf(-android.R.attr.state_checked)
        )
        val colorValues = intArrayOf(
            ContextCompat.getColor(this, R.color.black), // Màu của văn bản khi được chọn
            ContextCompat.getColor(this, R.color.white)  // Màu của văn bản khi không được chọn
        )
        val colorStateList = ColorStateList(colorStates, colorValues)

        customNavigationView.itemTextColor = colorStateList
        // An icon size of 0 leaves only the labels, which LABEL_VISIBILITY_LABELED keeps shown on
        // every item.
        customNavigationView.itemIconSize = 0

        // Thiết lập sự kiện khi một mục trong BottomNavigationView được chọn
        customNavigationView.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                // Each menu id maps to a tab index; returning true marks the item as selected, and
                // unknown ids return false.
                R.id.navigation_home -> {
                    openFragment(0)
                    true
                }
                R.id.navigation_chat -> {
                    openFragment(1)
                    true
                }
                R.id.navigation_vip -> {
                    openFragment(2)
                    true
                }

                R.id.navigation_tha -> {
                    openFragment(3)
                    true
                }
                else -> false
            }
        }
    }
}
