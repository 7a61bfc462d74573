/*
 * Shows one of three built-in text pages (terms, privacy, about) on a single screen, picked by the
 * string extra "key_string" in the launching intent. That same string sets the title and selects
 * the body text, so the caller must send one of the exact titles matched in onCreate. The back
 * icon closes the screen.
 */
package com.dornero.serviceportal.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.dornero.serviceportal.databinding.ActivityCmsBinding

class CmsActivity : AppCompatActivity() {
    private lateinit var binding: ActivityCmsBinding
    /**
     * Each of the three texts below is kept in full in this class, and onCreate picks one of them
     * by its exact title.
     */
    val termsandcondition =
        "By using our services, you agree to the following terms and conditions. " +
                "We strive to make home maintenance and handyman services accessible, efficient, and affordable while providing reliable earning opportunities for local technicians. " +
                "All bookings for plumbing, electrical, handyman, cleaning, carpentry, and repair services are subject to background checks and professional analysis of our technicians to ensure high-quality service. " +
                "Our transaction process is fully trackable, providing a seamless and secure user experience. We are committed to 100% satisfaction, ensuring that our services meet your expectations. " +
                "By using our platform, you acknowledge and accept these terms of service."
    val privacy =
        "This Privacy Policy outlines how we collect, use, and protect your personal information when you use our platform to book home maintenance and handyman services. " +
                "We collect personal details such as your name, contact information, and service preferences to facilitate bookings and improve your experience. " +
                "All collected data is securely stored and used only for the purpose of providing and enhancing our services. " +
                "We do not share your personal information with third parties without your consent, except as required by law or for the completion of services through our platform. " +
                "We take reasonable measures to ensure the security of your data and comply with applicable privacy laws. " +
                "By using our services, you consent to the collection and use of your information as described in this Privacy Policy."
    val aboutUs = "Service Provider established in 2019 with the sole purpose of adding value to people’s life by providing them the solution to their multiple problems at one single stop. Since then we have gained the trust of our customers with our diligence and reliability. " +
            "With our determination and dedication, we have won thousands of hearts in these cities over the years and are expanding to other cities of Pakistan.\n" +
            "Service Provider is an unrivaled online marketplace connecting home maintenance and handyman service providers and users in Lahore. We are recognized as the most trustworthy online platform to the people of these cities. With our determination and dedication, we have won thousands of hearts in these cities over the years and are expanding to other cities of Pakistan.\n" +
            "We aim to make home maintenance and handyman services more accessible, efficient, and easy-on-the-pocket for our customers. Along with this, we are also endeavoring to help thousands of local technicians in finding reliable earning opportunities and make a good livelihood.\n" +
            "Our mission is to make the booking of plumbing, electrician, handyman, cleaning, carpentry, and fixing services risk-free and guaranteed. During registration process, we perform the background check and professional analysis of our technicians. Additionally, we offer trackable transaction process to accomplish sought-after user experience and 100% satisfaction."

    /**
     * The title is set from the extra before the body is chosen, so a string that matches no
     * branch still shows as the title while the body keeps whatever the layout defines.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCmsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // This is null when the launching intent carries no "key_string" extra; then neither the
        // title nor the body is changed.
        val receivedString = intent.getStringExtra("key_string")

        receivedString?.let {
            // The extra is shown exactly as sent, so the title and the branch key below always
            // agree.
            binding.tvText.setText("$receivedString")
        }

        // These comparisons are exact and case-sensitive: "Privacy Policy" shows the privacy text,
        // but "privacy policy" matches no branch and leaves the body unchanged.
        if (receivedString == "Terms of Services") {
            binding.fullScreenText.setText(termsandcondition)
        } else if (receivedString == "Privacy Policy") {
            binding.fullScreenText.setText(privacy)
        } else if (receivedString == "About Us") {
            binding.fullScreenText.setText(aboutUs)
        }
        // finish() returns to the screen that launched this one, with no result sent back.
        binding.ivBack.setOnClickListener {
            finish()
        }
    }
}
