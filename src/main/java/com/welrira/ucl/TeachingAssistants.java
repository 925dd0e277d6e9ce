package com.welrira.ucl;

import javax.swing.JPanel;

class TeachingAssistants extends JPanel {
}
